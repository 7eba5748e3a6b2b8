// Stand-in for Firebase Remote Config's settings, which no registry here serves: the defaults.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigSettings private constructor() {
    class Builder {
        fun build() = FirebaseRemoteConfigSettings()
    }
}
