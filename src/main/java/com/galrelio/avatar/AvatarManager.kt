/*
 * Holds two parallel arrays, where position i in the name array matches position i in the drawable
 * array. The lookups translate between a position, a name and a drawable. The position-based
 * methods throw for any position outside 0..7, while the name-based ones return a fallback value
 * instead.
 */
package com.galrelio.avatar

import com.galrelio.buracoitaliano.R

/**
 * The avatars bundled with the app. A player's avatar is either one of these names or an image
 * URL; the server knows a bundled avatar by its position + 1.
 */
object AvatarManager {
    private val avatarNames = arrayOf(
        "avatar_1", "avatar_2", "avatar_3", "avatar_4",
        "avatar_5", "avatar_6", "avatar_7", "avatar_8"
    )
    private val avatarIds = intArrayOf(
        R.drawable.avatar_1, R.drawable.avatar_2, R.drawable.avatar_3, R.drawable.avatar_4,
        R.drawable.avatar_5, R.drawable.avatar_6, R.drawable.avatar_7, R.drawable.avatar_8
    )

    /**
     * Returns the array itself, so a caller writing into it changes every later lookup.
     */
    fun getLocalAvatarIdArray(): IntArray = avatarIds

    fun getAvatarIdFromArrayPosition(position: Int): Int = avatarIds[position]

    fun getAvatarFromIdArrayPosition(position: Int): String = avatarNames[position]

    fun existsAvatarById(resourceId: Int): Boolean = avatarIds.contains(resourceId)

    /**
     * indexOf gives -1 for null or an unknown name, so the result is then 0. avatar_3 gives 3.
     */
    fun getIdOfAvatar(avatar: String?): Int = avatarNames.indexOf(avatar) + 1

    /**
     * The drawable of a bundled avatar, given its name or a URL whose file name is that name;
     * -1 for any other avatar.
     */
    fun getLocalAvatarResourceId(avatar: String?): Int {
        if (avatar == null) return -1
        // For a/b/avatar_5.png, the part after the last slash is avatar_5.png and the part before
        // its last dot is avatar_5, at index 4. A plain avatar_5 passes both steps unchanged.
        val index = avatarNames.indexOf(avatar.substringAfterLast('/').substringBeforeLast('.'))
        return if (index >= 0) avatarIds[index] else -1
    }
}
