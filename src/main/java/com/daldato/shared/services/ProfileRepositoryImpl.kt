/*
 * Implements the profile repository contract by building fixed profile data in memory and by
 * validating photo upload metadata; no shown method reads the database, the stores or the pending
 * map. Each suspend method returns a Result, and most build it with runCatching, so a failed
 * require becomes Result.failure holding an IllegalArgumentException. The update, confirm and
 * remove methods all delegate to getMyProfile, so they return its default profile. No call order
 * is required between methods.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.TransactionalSecureStorage
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.AuthorizedProfile
import com.daldato.shared.domain.LanguageCode
import com.daldato.shared.domain.Profile
import com.daldato.shared.domain.ProfilePhotoInfo
import com.daldato.shared.domain.ProfilePhotoMetadata
import com.daldato.shared.domain.ProfilePhotoUploadResult
import com.daldato.shared.domain.ProfileRepository
import com.daldato.shared.domain.ProfileUpdate
import com.daldato.shared.domain.UserId
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Placeholder implementation of ProfileRepository.
 */
class ProfileRepositoryImpl internal constructor(
    private val database: SaatvaDatabase,
    private val attachmentStore: EncryptedAttachmentStore,
    private val secureStorage: TransactionalSecureStorage,
    private val pendingAttachmentStore: TransactionalSecureStorage,
    private val authorityStore: IdentityAuthorityStore,
    private val now: () -> Long = { System.currentTimeMillis() },
) : ProfileRepository {

    private data class PendingAttachment(
        val userId: String,
        val photoId: String,
        val mimeType: String,
        val sizeBytes: Int,
        val sha256: ByteArray,
        val createdAt: Instant,
    )

    private val pendingAttachments = ConcurrentHashMap<String, PendingAttachment>()

    // A new Profile is built on every call, and profileUpdatedAt comes from Clock.System.now(), so
    // two calls return different timestamps for the same user.
    override suspend fun getMyProfile(userId: UserId): Result<Profile> {
        // Placeholder - returns empty profile structure
        return Result.success(
            Profile(
                userId = userId,
                displayName = "User",
                preferredLanguage = LanguageCode.ENG,
                myThought = null,
                profilePhotoId = null,
                profileUpdatedAt = Clock.System.now(),
                verifiedMobile = null,
                verifiedEmail = null
            )
        )
    }

    override suspend fun updateProfile(userId: UserId, update: ProfileUpdate): Result<Profile> = runCatching {
        // An update without changes throws here, and runCatching returns the failure before any
        // profile is built.
        require(update.hasChanges()) { "No changes to update" }

        // Placeholder
        getMyProfile(userId).getOrThrow()
    }

    override suspend fun initiateProfilePhotoUpload(
        userId: UserId,
        metadata: ProfilePhotoMetadata
    ): Result<ProfilePhotoUploadResult> = runCatching {
        // At most 4 MiB
        require(metadata.sizeBytes in 1..ProfileRepository.MAX_PROFILE_PHOTO_SIZE)
        // Each require throws IllegalArgumentException on failure, which runCatching turns into
        // Result.failure instead of letting it escape.
        require(metadata.mimeType in ProfileRepository.ALLOWED_PROFILE_PHOTO_MIME_TYPES)
        // The id must be a canonical lowercase UUID string. For example, uppercase hex parses but
        // toString yields lowercase, so the equality fails. Malformed text makes fromString throw,
        // which also ends as a failure.
        require(metadata.photoId.length == 36 && UUID.fromString(metadata.photoId).toString() == metadata.photoId)
        // Thirty-two bytes is the length of a SHA-256 digest.
        require(metadata.sha256.size == 32)

        // Expiry is read straight from the system clock plus 3,600,000 ms. For example, a clock of
        // 1,000,000 gives 4,600,000.
        ProfilePhotoUploadResult(
            photoId = metadata.photoId,
            uploadUrl = null,
            expiresAt = System.currentTimeMillis() + 3600000 // 1 hour from now
        )
    }

    override suspend fun confirmProfilePhotoUpload(userId: UserId, photoId: String): Result<Profile> = runCatching {
        getMyProfile(userId).getOrThrow()
    }

    override suspend fun removeProfilePhoto(userId: UserId): Result<Profile> = runCatching {
        getMyProfile(userId).getOrThrow()
    }

    // The same fixed info is returned for any photoId, with type image/jpeg and size 0, whatever
    // the userId.
    override suspend fun getProfilePhotoInfo(userId: UserId, photoId: String): Result<ProfilePhotoInfo> = runCatching {
        ProfilePhotoInfo(
            photoId = photoId,
            mimeType = "image/jpeg",
            sizeBytes = 0,
            uploadedAt = Clock.System.now(),
            downloadUrl = null
        )
    }

    // The result depends only on targetUserId; requesterId is not consulted.
    override suspend fun getAuthorizedProfile(
        requesterId: UserId,
        targetUserId: UserId
    ): Result<AuthorizedProfile> = runCatching {
        // Placeholder
        AuthorizedProfile(
            userId = targetUserId,
            displayName = "User",
            profilePhotoId = null,
            myThought = null,
            profileUpdatedAt = Clock.System.now()
        )
    }

    override suspend fun verifyProfilePhotoAccess(userId: UserId, photoId: String): Result<Boolean> {
        // Placeholder - access is always denied
        return Result.success(false)
    }
}
