package com.daldato.shared.domain

/**
 * Upload progress of a media reference; stored by ordinal.
 */
enum class UploadStatus { PENDING, UPLOADING, COMPLETE, FAILED }
