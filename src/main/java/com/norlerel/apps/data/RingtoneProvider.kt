/*
 * A base type for ringtone sources whose own loadRingtones just throws. Callers go through
 * instance, which returns the single DefaultRingtoneProvider held by the companion.
 */
package com.norlerel.apps.data

public open class RingtoneProvider {
    public open fun loadRingtones(context: android.content.Context): kotlin.collections.ArrayList<Ringtone> {
        throw NullPointerException()
    }

    public companion object {
        private var INSTANCE: com.norlerel.apps.data.RingtoneProvider = com.norlerel.apps.data.DefaultRingtoneProvider()

        public val instance: RingtoneProvider
            get() {
                return INSTANCE
            }
    }
}
