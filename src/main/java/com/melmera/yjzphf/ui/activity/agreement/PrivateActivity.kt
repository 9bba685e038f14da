/*
 * Reuses ClauseActivity's screen with the privacy title and text resources.
 */
package com.melmera.yjzphf.ui.activity.agreement

import com.melmera.yjzphf.R

/** The privacy policy. */
class PrivateActivity : ClauseActivity() {
    override val titleRes = R.string.privacy_title
    override val textRes = R.string.privacy
}
