// Stand-in for AndEngine GLES1 IResolutionPolicy.
package org.anddev.andengine.engine.options.resolutionpolicy;

public interface IResolutionPolicy {
}
