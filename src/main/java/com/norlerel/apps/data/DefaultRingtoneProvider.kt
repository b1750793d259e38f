/*
 * Builds the app's fixed ringtone catalog from three parallel arrays holding locations, display
 * names and lengths, where index i in each array describes the same ringtone. loadRingtones walks
 * the indices and turns each one into a Ringtone, asking getCategory for the category name and
 * number that belong to that index. The arrays, the rewarded cut-off and getCategory's ranges must
 * stay in step: each array holds 80 entries, and the ranges cover exactly 0 to 79. If the array
 * sizes disagree, no ringtones are built, and the problem goes to Crashlytics and the log instead.
 */
package com.norlerel.apps.data

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics

public class DefaultRingtoneProvider : RingtoneProvider() {
    /**
     * Returns a new list on each call, in array order, so list position equals catalog index. That
     * ordering is what the category ranges and the rewarded flag depend on.
     */
    public override fun loadRingtones(context: android.content.Context): kotlin.collections.ArrayList<Ringtone> {
        val result: kotlin.collections.ArrayList<Ringtone> = kotlin.collections.ArrayList<Ringtone>()
        // All three sizes must agree before any index is read, so RINGTONE_NAMES[i] and
        // RINGTONE_LENGTHS[i] can't go out of bounds. When they differ, the method adds nothing
        // and returns an empty list, never a partial one.
        if (RINGTONE_FILES.size == RINGTONE_NAMES.size &&
                RINGTONE_NAMES.size == RINGTONE_LENGTHS.size) {
            // Worked example for i = 27: getCategory gives ("Bonus Ringtones", 2), isRewarded is
            // true, the name is "Classic Old Ringtone", the location is the ringtone_278 URL and
            // the length is 23.
            for (i in RINGTONE_FILES.indices) {
                val (categoryName, categoryIndex) = getCategory(i, context)
                // isRewarded = i > 24 marks every entry from index 25 on, which is everything
                // outside category 1. Index 24 is not rewarded; index 25 is. locationFileSystem
                // and isFavorite start empty and false for every entry.
                result.add(Ringtone(ringtoneName = RINGTONE_NAMES[i], categoryName = categoryName,
                        categoryIndex = categoryIndex, locationOriginal = RINGTONE_FILES[i],
                        locationFileSystem = "", isRewarded = i > 24,
                        isFavorite = false, length = RINGTONE_LENGTHS[i]))
            }
        } else {
            val message: String = "Wrong ringtone dataset input: LINKS and NAMES not match"
            // The exception is only recorded, not thrown, so loading goes on and the caller gets
            // the empty list.
            FirebaseCrashlytics.getInstance().recordException(Exception(message)
            )
            Log.e("RingtonesProvider", message)
        }
        // Holds either all 80 ringtones or, after a size mismatch, none.
        return result
    }

    public companion object {
        /**
         * The first 25 entries are bare file names and the other 55 are full http URLs; the split
         * lines up with category 1 against categories 2 to 4. Reordering or inserting here shifts
         * the name, length and category of every later index.
         */
        private val RINGTONE_FILES: kotlin.Array<String> = arrayOf(
            "TopMobile_226.mp3",
            "TopMobile_227.mp3",
            "TopMobile_228.mp3",
            "TopMobile_229.mp3",
            "TopMobile_230.mp3",
            "TopMobile_231.mp3",
            "TopMobile_232.mp3",
            "TopMobile_233.mp3",
            "TopMobile_234.mp3",
            "TopMobile_235.mp3",
            "TopMobile_236.mp3",
            "TopMobile_237.mp3",
            "TopMobile_238.mp3",
            "TopMobile_239.mp3",
            "TopMobile_240.mp3",
            "TopMobile_241.mp3",
            "TopMobile_242.mp3",
            "TopMobile_243.mp3",
            "TopMobile_244.mp3",
            "TopMobile_245.mp3",
            "TopMobile_246.mp3",
            "TopMobile_247.mp3",
            "TopMobile_248.mp3",
            "TopMobile_249.mp3",
            "TopMobile_250.mp3",
            "https://media.example/ringtones/ringtone_276.mp3",
            "https://media.example/ringtones/ringtone_277.mp3",
            "https://media.example/ringtones/ringtone_278.mp3",
            "https://media.example/ringtones/ringtone_279.mp3",
            "https://media.example/ringtones/ringtone_280.mp3",
            "https://media.example/ringtones/ringtone_176.mp3",
            "https://media.example/ringtones/ringtone_177.mp3",
            "https://media.example/ringtones/ringtone_178.mp3",
            "https://media.example/ringtones/ringtone_179.mp3",
            "https://media.example/ringtones/ringtone_180.mp3",
            "https://media.example/ringtones/ringtone_181.mp3",
            "https://media.example/ringtones/ringtone_182.mp3",
            "https://media.example/ringtones/ringtone_183.mp3",
            "https://media.example/ringtones/ringtone_184.mp3",
            "https://media.example/ringtones/ringtone_185.mp3",
            "https://media.example/ringtones/ringtone_186.mp3",
            "https://media.example/ringtones/ringtone_187.mp3",
            "https://media.example/ringtones/ringtone_188.mp3",
            "https://media.example/ringtones/ringtone_189.mp3",
            "https://media.example/ringtones/ringtone_190.mp3",
            "https://media.example/ringtones/ringtone_191.mp3",
            "https://media.example/ringtones/ringtone_192.mp3",
            "https://media.example/ringtones/ringtone_193.mp3",
            "https://media.example/ringtones/ringtone_194.mp3",
            "https://media.example/ringtones/ringtone_195.mp3",
            "https://media.example/ringtones/ringtone_196.mp3",
            "https://media.example/ringtones/ringtone_197.mp3",
            "https://media.example/ringtones/ringtone_198.mp3",
            "https://media.example/ringtones/ringtone_199.mp3",
            "https://media.example/ringtones/ringtone_200.mp3",
            "https://media.example/ringtones/ringtone_151.mp3",
            "https://media.example/ringtones/ringtone_152.mp3",
            "https://media.example/ringtones/ringtone_153.mp3",
            "https://media.example/ringtones/ringtone_154.mp3",
            "https://media.example/ringtones/ringtone_155.mp3",
            "https://media.example/ringtones/ringtone_156.mp3",
            "https://media.example/ringtones/ringtone_157.mp3",
            "https://media.example/ringtones/ringtone_158.mp3",
            "https://media.example/ringtones/ringtone_159.mp3",
            "https://media.example/ringtones/ringtone_160.mp3",
            "https://media.example/ringtones/ringtone_161.mp3",
            "https://media.example/ringtones/ringtone_162.mp3",
            "https://media.example/ringtones/ringtone_163.mp3",
            "https://media.example/ringtones/ringtone_164.mp3",
            "https://media.example/ringtones/ringtone_165.mp3",
            "https://media.example/ringtones/ringtone_166.mp3",
            "https://media.example/ringtones/ringtone_167.mp3",
            "https://media.example/ringtones/ringtone_168.mp3",
            "https://media.example/ringtones/ringtone_169.mp3",
            "https://media.example/ringtones/ringtone_170.mp3",
            "https://media.example/ringtones/ringtone_171.mp3",
            "https://media.example/ringtones/ringtone_172.mp3",
            "https://media.example/ringtones/ringtone_173.mp3",
            "https://media.example/ringtones/ringtone_174.mp3",
            "https://media.example/ringtones/ringtone_175.mp3")

        /**
         * Must keep the same order and count as RINGTONE_FILES, because names are matched to files
         * purely by index.
         */
        private val RINGTONE_NAMES: kotlin.Array<String> = arrayOf(
            "Cinematic Chase",
            "Dreamy Tines",
            "Dubtrance Sense",
            "Lifestyle Song",
            "Intense Beatbox",
            "Streets Of Cairo",
            "Executive Ringtone",
            "Wacky Sirens",
            "4x4 House",
            "Intelligent Harp",
            "Fantasy Bells",
            "Urban Sitar",
            "Space Laser ",
            "Soul Treasures",
            "Special Marimba ",
            "Wound Up",
            "Electronic Beat",
            "Trap Kit Whistler",
            "Kalimba Melody",
            "Bright Club Intro",
            "Acoustic Bass Ripper",
            "Comet Journey",
            "Wowow Bass Stab",
            "Clean Rising Chime",
            "Introspective Tine",
            "Reggaeton Mix",
            "Für Elise Beats",
            "Classic Old Ringtone",
            "Bounce Synth",
            "Kevin, Stuart and Bob Calling",
            "Warm Standard",
            "Breakbeats",
            "Soul Lounge",
            "Jungly Chimes",
            "Island Jam",
            "Anticipation Plucks",
            "Warm Winds",
            "Introspective Gamelan",
            "Uptempo",
            "Pleasant Notification",
            "Downtempo Synth Arp",
            "Synthetic Chirp Delays",
            "Ripper Synth",
            "Old School Abstract",
            "Mallet Notification",
            "Fantasy Plucks",
            "Skewed Mallets",
            "Abstract Hip Hop",
            "Climbing Wooden Delays",
            "Going Trance",
            "Pleasant 7ths",
            "Funky Breaks",
            "Cool Marimba",
            "Trio Standard",
            "Swimming Synths",
            "Antique Echo",
            "Classic Call",
            "Old Bell",
            "Digital Buzzer",
            "Rapid Bell",
            "Little Jingle",
            "Retro Bellsound",
            "Digisound",
            "Repeat Bell",
            "Vintage Ringer",
            "Simple Bell",
            "Classic Ringtone",
            "Antique Belltone",
            "Old Low Tone",
            "Old Mobile",
            "Multibell",
            "Vintage Cell",
            "Digital Repeat",
            "Old Belltone",
            "Very Vintage",
            "Digital Echo",
            "Ancient Digital",
            "One Tone Ring",
            "Mechanical Bell",
            "Digital Beltone")

        /**
         * Parallel to the other two arrays, so entry i is copied into Ringtone.length for file i.
         * Adding a ringtone means adding a value here too, or the size check rejects the whole
         * catalog.
         */
        private val RINGTONE_LENGTHS: kotlin.IntArray = kotlin.intArrayOf(12, 7, 16, 16, 18, 11, 5,
            29, 18, 26, 5, 14, 6, 11, 18, 24, 11, 30,
            11, 13, 29, 27, 5, 5, 6, 25, 25, 23, 25, 12, 7,
            30, 8, 15, 27, 20, 17, 9, 16, 5, 22, 3, 22,
            30, 10, 11, 15, 14, 8, 18, 10, 18, 7, 15, 11,
            12, 4, 5, 3, 5, 4, 5, 5, 9, 10, 8, 7, 10,
            11, 4, 7, 7, 5, 4, 5, 7, 5, 5, 8, 5)

        /**
         * Uses half-open ranges: 0 to 24 give 1, 25 to 29 give 2, 30 to 54 give 3, and 55 to 79
         * give 4. For example, arrayPosition 55 returns ("Old Phone Ringtone Free", 4). A negative
         * value or anything from 80 upward falls through to ("None", 0). Growing the arrays past
         * 80 therefore needs a new range here.
         */
        public fun getCategory(arrayPosition: Int, context: android.content.Context): kotlin.Pair<String, Int> {
            if (arrayPosition >= 0 && arrayPosition < 25) {
                return "Most Popular Ringtones Free" to 1
            } else if (25 <= arrayPosition && arrayPosition < 30) {
                return "Bonus Ringtones" to 2
            } else if (30 <= arrayPosition && arrayPosition < 55) {
                return "Cool Ringtones Free Download" to 3
            } else if (55 <= arrayPosition && arrayPosition < 80) {
                return "Old Phone Ringtone Free" to 4
            } else {
                return "None" to 0
            }
        }
    }
}
