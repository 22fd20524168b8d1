/*
 * Serves a fixed pair of legal documents, terms and privacy, through the
 * ReadableLegalDocumentSource contract, with no network or storage access. Each document's
 * metadata is built once in the singleton as a LegalDocument and then shared. current() lists both
 * entries in a LegalCatalog, and read() pairs the same instance with its full text, so catalog
 * entries and read content always agree on version, link and language. Both methods return a
 * successful Result on every call and need no particular call order.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.LegalCatalog
import com.daldato.shared.domain.LegalDocument
import com.daldato.shared.domain.LegalDocumentContent
import com.daldato.shared.domain.LegalDocumentId
import com.daldato.shared.domain.ReadableLegalDocumentSource
import kotlinx.datetime.LocalDate

/**
 * As a singleton, its properties are initialized once, in declaration order, before any member
 * call. By the time current() or read() runs, both metadata entries and both text blocks exist,
 * even though the text fields are declared below the methods.
 */
object AlphaLegalDocuments : ReadableLegalDocumentSource {
    /**
     * Read only by the terms entry, and it must match the effective date printed in TERMS_TEXT,
     * since the two are written separately.
     */
    private val effective = LocalDate(2026, 11, 1)

    /**
     * Read only by the privacy entry, and it must match the effective date printed in PRIVACY_TEXT
     * for the same reason.
     */
    private val privacyEffective = LocalDate(2026, 11, 2)
    /**
     * Terms metadata. Its version string alpha-terms-v2 is repeated in the Version line of
     * TERMS_TEXT, so a new terms version means changing both. The Long and Boolean arguments
     * differ from the privacy entry, which passes 3L and false; their meaning is decided by
     * LegalDocument.
     */
    private val terms = LegalDocument(LegalDocumentId.TERMS, "alpha-terms-v2", 2L, effective, "https://messenger.example/terms", "en", true)
    /**
     * Privacy metadata, built the same way. The version string alpha-privacy-v2.1 must likewise
     * match the Version line of PRIVACY_TEXT, and the language code is the same as for terms.
     */
    private val privacy = LegalDocument(LegalDocumentId.PRIVACY, "alpha-privacy-v2.1", 3L, privacyEffective, "https://messenger.example/privacy", "en", false)

    /**
     * Always succeeds and builds a new LegalCatalog on each call from the two shared entries,
     * terms first and then privacy, so callers that iterate the catalog see that order. The
     * suspend modifier is required by the overridden interface member, since nothing here
     * suspends.
     */
    override suspend fun current(): Result<LegalCatalog> = Result.success(LegalCatalog(listOf(terms, privacy)))

    /**
     * Maps each id to its metadata and text and wraps the result in Result.success, so no id
     * yields a failure. The when is an expression without an else branch, so the compiler requires
     * it to cover every LegalDocumentId value; adding a new id will not compile until a branch is
     * added here.
     */
    override suspend fun read(id: LegalDocumentId): Result<LegalDocumentContent> = Result.success(
        when (id) {
            // Reuses the terms instance from the catalog, so the returned content carries the same
            // object that current() returned; the third argument is false for both documents.
            LegalDocumentId.TERMS -> LegalDocumentContent(terms, TERMS_TEXT, false)
            // Same pairing for privacy. Swapping the text and metadata here would show one
            // document under the other's version.
            LegalDocumentId.PRIVACY -> LegalDocumentContent(privacy, PRIVACY_TEXT, false)
        },
    )

    /**
     * Full terms text as a raw string. Its lines start at column zero, so trimIndent removes no
     * indentation; it only drops the blank first line after the opening quotes and the blank last
     * line before the closing ones, leaving the heading as the first line. The header lines for
     * version and effective date are plain text and are not checked against the terms entry.
     */
    private val TERMS_TEXT = """
DaldaTo Alpha Terms of Use
Version: alpha-terms-v2
Effective date: 1 November 2026
Operator: Acme Software Company, India
Contact: contact@messenger.example

DaldaTo is an Alpha application operated by Acme Software Company. By choosing YES, CONFIRM, you accept these Terms of Use and acknowledge the separately displayed Alpha Privacy Policy. You confirm that the email address and mobile number shown to you are yours to use and that the information you supply is accurate.

How you sign in. On Android you sign in with Google; your email is verified by Google. On Windows you sign in with a one-time code sent to your email; entering the code verifies that email. Confirming a mobile number is your statement, not proof that you own it: the app records it as USER_CONFIRMED, not as verified. DaldaTo does not send SMS verification codes in this version. One mobile number can belong to only one DaldaTo account.

Finding people. If you turn on "Let people find me", other signed-in DaldaTo users who enter your mobile number or email can find your account and contact you. You can turn this off at any time in Settings. Because mobile numbers are confirmed by their holder rather than verified, someone could confirm a number that is not theirs; report this to us if it happens to your number.

Features. DaldaTo provides messaging, file sharing, groups, communities, and audio and video calls between DaldaTo users, and optional encrypted backup. Calls placed through your phone's mobile network (Android only) are handled by your phone and carrier, not by DaldaTo, and are not DaldaTo calls. If you turn on encrypted backup, you are responsible for keeping your recovery code: without it the backup cannot be restored, and we cannot recover it for you.

Alpha software can contain errors, interruptions, incomplete functionality, or changes. Availability and operation are not guaranteed. Use DaldaTo only for lawful purposes and in ways that respect other people.

Do not use DaldaTo to harass, threaten, impersonate, defraud, deceive, exploit, or harm anyone. Do not send spam, malware, or illegal, abusive, or infringing content. Do not attempt unauthorized access, bypass security controls, attack infrastructure, or interfere with the service or other users. Community owners and admins are responsible for the people they invite and the groups they add. You are responsible for protecting access to your account and devices and for reporting suspected misuse promptly.

Communication and other features remain subject to the controls and limitations presented in the application. We may restrict access where necessary to protect users, investigate misuse, comply with law, or maintain service integrity. Material changes to these Terms will require you to review and accept the new version before continuing where the application requires re-consent.

Questions about these Terms, the Alpha application, or your account may be sent to contact@messenger.example.
""".trimIndent()
    /**
     * Full privacy text, trimmed the same way as TERMS_TEXT. read() returns it verbatim, so
     * wording edits need no code change, but a new version string or effective date must also be
     * made in the privacy entry above.
     */
    private val PRIVACY_TEXT = """
DaldaTo Alpha Privacy Policy
Version: alpha-privacy-v2.1
Effective date: 2 November 2026
Operator: Acme Software Company, India
Contact: contact@messenger.example

This notice describes how the DaldaTo Alpha application handles account and communication data.

Account. On Android, DaldaTo uses a Google sign-in token to authenticate you and receives your Google account identifier and Google-verified email. On Windows, DaldaTo sends a one-time sign-in code to your email through our email delivery provider (SendGrid); the provider receives your email address and the message containing the code. The mobile number you enter is stored as USER_CONFIRMED after your explicit confirmation; no SMS or OTP verification of the number occurs in this version. We also process opaque account and device identifiers, public device keys, consent versions and timestamps, and the information needed to run the service.

Discovery. Your account can be found by mobile number or email only if you turn on "Let people find me"; this setting is stored on our server and applies to all your devices. A lookup returns only whether an account exists and what is needed to start an encrypted conversation. Lookups require sign-in, are rate-limited, and are recorded in security logs with pseudonymous device markers to prevent misuse. DaldaTo does not read or upload your device address book; only the number or email you type is sent for a lookup.

Messages, files and calls. Human-to-human messages and attached files use the application's end-to-end encryption design. Files are encrypted on your device; our servers store only the encrypted file, and the key travels inside the end-to-end encrypted message. Audio and video calls between DaldaTo users are set up with end-to-end encrypted messages and carry media between the devices with encrypted transport (DTLS-SRTP); our servers record which accounts and devices joined a call so it can be connected. The service relays encrypted envelopes and processes delivery, routing, security, and operational metadata needed to provide communication. End-to-end encryption does not prevent a recipient from viewing, copying, or sharing content they receive.

Groups and communities. To run groups and communities, our servers keep membership information: group and community names and descriptions, member account identifiers and roles, invitations, join requests, and which groups belong to a community. Message content in groups and communities remains end-to-end encrypted.

Devices and backup. If you use DaldaTo on more than one device, encrypted history is shared between your own devices. Encrypted backup is optional and off until you turn it on. When on, your chats, contacts and call history are encrypted on your device with a key derived from your recovery code, and only the encrypted backup is stored on our servers. We never receive your recovery code and cannot restore a backup without it.

Notifications. Notifications show no message content. While DaldaTo is running, they are created on your device. On Android, to tell you about a new message or call while DaldaTo is closed, DaldaTo may use Google's Firebase Cloud Messaging to wake the app; the wake-up carries no message content and no information about the sender, conversation or call. For this, Google receives an identifier for the DaldaTo installation on your device and the time of each wake-up. DaldaTo on Windows does not use a push notification service.

Model-assisted features. Features that you explicitly invoke with a model service may send selected content for cloud processing; that processing is separate from human-to-human end-to-end encryption. The app must identify such processing when it is offered.

Vaya. Vaya is an AI companion, not a person. When you send a message to Vaya, DaldaTo's server sends that message, up to the 12 most recent messages of your Vaya conversation, and your Vaya settings (such as its name, personality, style and reply language) to Google's Gemini API to create the reply. It does not send your conversations with people, your contacts, calls, attachments, or your account or device identifiers. DaldaTo uses Google's paid Gemini API service. Google states that for this service it does not use prompts or responses to improve its products, and that it keeps them for 55 days to detect and prevent misuse, during which authorized Google personnel may review them. Google states that this content may be stored transiently or cached in any country where Google or its agents maintain facilities, so Vaya messages may be processed outside India.

A call transcript is created only after everyone in the call agrees; each device then sends only its own user's voice for transcription, and the transcript stays on your devices unless you choose to save it.

Service providers and location. DaldaTo uses service providers for functions such as Google authentication and Android notification wake-ups, email delivery of sign-in codes (SendGrid), model and speech processing for features you invoke (for Vaya, Google's Gemini API, as described above), and the India-based application infrastructure. Account and application data handled by DaldaTo's Alpha backend, including encrypted files and backups, is configured in the Mumbai AWS region. Public website hosting is separate from private application-data processing. Operational logs and encrypted backups may retain information needed for reliability, security, and recovery. Retention and removal depend on the data type, account actions, backup cycles, and applicable obligations; this notice does not promise instant erasure from every backup.

We do not use private conversation content for ad targeting or sell it. You may contact us about your account, data, correction, deletion, or privacy questions at contact@messenger.example. We will handle requests in accordance with applicable requirements and the application's technical capabilities. If this notice changes materially, the application will identify the new version and request renewed acknowledgement where required.
""".trimIndent()
}
