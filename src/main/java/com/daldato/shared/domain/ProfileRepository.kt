/*
 * Declares suspend operations, each returning a Result, for reading and updating a user's profile,
 * reading another user's profile on behalf of a requester, and uploading, confirming, removing and
 * checking a profile photo; the companion holds shared limits.
 */
package com.daldato.shared.domain

interface ProfileRepository {
    suspend fun getMyProfile(userId: UserId): Result<Profile>
    suspend fun updateProfile(userId: UserId, update: ProfileUpdate): Result<Profile>
    suspend fun getAuthorizedProfile(requesterId: UserId, targetUserId: UserId): Result<AuthorizedProfile>
    suspend fun initiateProfilePhotoUpload(userId: UserId, metadata: ProfilePhotoMetadata): Result<ProfilePhotoUploadResult>
    suspend fun confirmProfilePhotoUpload(userId: UserId, photoId: String): Result<Profile>
    suspend fun removeProfilePhoto(userId: UserId): Result<Profile>
    suspend fun getProfilePhotoInfo(userId: UserId, photoId: String): Result<ProfilePhotoInfo>
    suspend fun verifyProfilePhotoAccess(userId: UserId, photoId: String): Result<Boolean>

    companion object {
        const val MAX_DISPLAY_NAME_LENGTH = 80
        const val MAX_MY_THOUGHT_LENGTH = 280
        // Evaluates to 4,194,304.
        const val MAX_PROFILE_PHOTO_SIZE = 4 * 1024 * 1024
        // Only JPEG and PNG MIME types are listed; anything else is outside this set.
        val ALLOWED_PROFILE_PHOTO_MIME_TYPES = setOf("image/jpeg", "image/png")
    }
}
