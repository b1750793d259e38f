package app.crash

import metadata.UserMetadata
import provider.UserMetadataProvider

/**
 * Holds a UserMetadata instance as a UserMetadataProvider.
 */
class UserMetadataHolder(
    private val userMetadata: UserMetadata,
) : UserMetadataProvider
