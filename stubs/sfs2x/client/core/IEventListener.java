// Stand-in for the SmartFoxServer 2X client's IEventListener.
package sfs2x.client.core;

public interface IEventListener {
    void dispatch(BaseEvent event);
}
