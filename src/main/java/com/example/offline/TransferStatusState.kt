package com.example.offline

/**
 * Steps of an offline transfer, in the order sendAssignment goes through them; SCANNING is set
 * while peers are discovered.
 */
enum class TransferStatusState {
    IDLE,
    SCANNING,
    ENCRYPTING,
    CONNECTING,
    TRANSMITTING,
    AWAITING_CONFIRMATION,
    SUCCESS
}
