package com.example.backup

import com.example.data.Profile

/** What loading a backup gives back besides the restored rows: the profile it carried. */
data class LoadedBackup(val profile: Profile)
