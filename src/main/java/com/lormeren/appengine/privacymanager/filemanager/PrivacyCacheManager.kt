/*
 * @Volatile lets every thread see a newly assigned Configuration without locking; both it and its
 * url may be null.
 */
package com.lormeren.appengine.privacymanager.filemanager

/** The cached privacy configuration; null while none has been received. */
object PrivacyCacheManager {

    class PackageConfig(val url: String?)

    class Configuration(val packageConfig: PackageConfig?)

    @Volatile
    var configuration: Configuration? = null
}
