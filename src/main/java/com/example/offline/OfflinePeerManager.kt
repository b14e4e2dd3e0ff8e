/*
 * Runs a local-network exchange of signed, encrypted items between devices. A TCP listener accepts
 * one JSON line per connection, and a UDP responder answers broadcast pings with this device's
 * identity. startPeerDiscovery merges circle members from the database with peers that answered a
 * ping, and publishes them in discoveredPeers. sendAssignment encrypts and signs an item, writes
 * it to a peer's listener, and turns the single acknowledgement line into a receipt; on the
 * receiving side, handleIncomingClient verifies and decrypts the packet into incomingRequest,
 * which acceptIncomingAssignment stores. Callers see state only through StateFlows, and receipts
 * from both directions are kept newest first in SharedPreferences.
 */
package com.example.offline

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.net.wifi.WifiManager
import android.util.Log
import com.example.R
import com.example.data.AppDatabase
import com.example.data.model.CommitmentEntity
import com.example.data.model.NoteEntity
import com.example.data.model.SnippetEntity
import com.example.security.UserProfileManager
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.PrintWriter
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketException
import java.net.SocketTimeoutException
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import org.json.JSONObject

/**
 * Offline peer manager.
 * Finds nearby peers and circle members, exchanges encrypted assignment packets
 * over a local socket, updates local Room persistence and keeps transfer receipts.
 * listenPort is the TCP port this device accepts assignments on (P2P_PORT unless given).
 */
class OfflinePeerManager(private val context: Context, private val listenPort: Int = P2P_PORT) {

    /**
     * SupervisorJob stops one failed child (a client handler, scan or send) from cancelling the
     * listener loops that share this scope; every launch runs on the IO dispatcher because each
     * socket call here blocks.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Supplies the username, display name, device model and hardware id used by every identity
     * string below.
     */
    private val userProfileManager = UserProfileManager(context)

    /**
     * Each discovery run replaces the whole list; entries are never appended.
     */
    private val _discoveredPeers = MutableStateFlow<List<DiscoveredPeer>>(emptyList())
    val discoveredPeers: StateFlow<List<DiscoveredPeer>> = _discoveredPeers.asStateFlow()

    /**
     * sendAssignment moves it through ENCRYPTING, CONNECTING, TRANSMITTING, AWAITING_CONFIRMATION
     * and SUCCESS, and startPeerDiscovery sets SCANNING. stopPeerDiscovery or resetTransferState
     * returns it to IDLE; a send that returns a failure leaves the last stage set.
     */
    private val _transferState = MutableStateFlow(TransferStatusState.IDLE)
    val transferState: StateFlow<TransferStatusState> = _transferState.asStateFlow()

    /**
     * Only a successful sendAssignment sets this; accepting an incoming item leaves it unchanged.
     */
    private val _latestReceipt = MutableStateFlow<AssignmentReceipt?>(null)
    val latestReceipt: StateFlow<AssignmentReceipt?> = _latestReceipt.asStateFlow()

    /**
     * Holds at most one pending request: a second verified packet that arrives before accept or
     * decline replaces the first. It is set by handleIncomingClient and cleared by a successful
     * accept or by decline.
     */
    private val _incomingRequest = MutableStateFlow<IncomingAssignmentRequest?>(null)
    val incomingRequest: StateFlow<IncomingAssignmentRequest?> = _incomingRequest.asStateFlow()

    /**
     * Filled from SharedPreferences while the object is constructed, before the init block starts
     * the listeners; index 0 is the newest receipt.
     */
    private val _receiptsHistory = MutableStateFlow<List<AssignmentReceipt>>(loadReceiptsHistory())
    val receiptsHistory: StateFlow<List<AssignmentReceipt>> = _receiptsHistory.asStateFlow()

    /**
     * Carries discovery progress only; sendAssignment reports its progress through its callback
     * instead.
     */
    private val _statusText = MutableStateFlow("")
    val statusText: StateFlow<String> = _statusText.asStateFlow()

    /**
     * Kept so that a new scan, stopPeerDiscovery or destroy can cancel the running scan.
     */
    private var discoveryJob: Job? = null
    /**
     * The listener coroutine writes this after binding, startLocalServer's guard reads it, and
     * destroy closes it to unblock accept.
     */
    private var serverSocket: ServerSocket? = null
    /**
     * Kept only so that destroy can close it, which ends the responder's blocked receive.
     */
    private var broadcastSocket: DatagramSocket? = null
    /**
     * Both listener loops test this flag only between iterations, so a loop blocked in accept or
     * receive ends when its socket is closed. Only destroy clears the flag.
     */
    private var isServerRunning = false

    companion object {
        /**
         * The SharedPreferences file and the key under which the receipt JSON array is stored.
         */
        private const val PREFS_NAME = "remindesk_offline_transfers"
        private const val KEY_RECEIPTS = "receipts_json_list"
        /**
         * The default TCP listen port. A peer's ping answer reports its actual port, and
         * sendAssignment connects to that reported port.
         */
        const val P2P_PORT = 41852
        /**
         * A fixed UDP port. The responder binds it and discoverNetworkPeers sends to it, so every
         * peer must use the same value.
         */
        const val BROADCAST_PORT = 41853
        
        /**
         * Volatile plus the second null check inside the lock gives one shared manager per
         * process.
         */
        @Volatile
        private var INSTANCE: OfflinePeerManager? = null

        /**
         * Builds from the application context so that the singleton does not hold an activity; the
         * singleton always uses the default listenPort.
         */
        fun getInstance(context: Context): OfflinePeerManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: OfflinePeerManager(context.applicationContext).also { INSTANCE = it }
            }
        }
    }

    /**
     * Constructing a manager, including the singleton, opens both listeners at once; no separate
     * start call is needed.
     */
    init {
        // Start background socket listener to accept incoming items
        startLocalServer()
    }

    /**
     * Brings this device's identity back on the network: the listener that accepts assignments
     * and answers discovery pings with the local username (after destroy, it restarts).
     */
    fun initializeIdentity() = startLocalServer()

    /**
     * One normalization feeds outgoing packets, ping self-filtering and acknowledgements, so
     * changing it changes how peers address this device.
     */
    fun getLocalUsername(): String {
        val profile = userProfileManager.userProfile
        return if (profile.username.isNotBlank()) {
            // Lowercases and replaces spaces with underscores but keeps other punctuation: "Team
            // Lead" becomes "team_lead", and "a.b c" becomes "a.b_c".
            profile.username.lowercase().replace(" ", "_")
        } else if (profile.name.isNotBlank()) {
            // Here every character except letters, digits and underscores is dropped, so "Test
            // User!" becomes "test_user". If all else is blank, the last four characters of the
            // hardware id are used, as in "user_ab12".
            profile.name.lowercase().replace(" ", "_").filter { it.isLetterOrDigit() || it == '_' }
        } else {
            "user_${profile.telemetryHardwareId.takeLast(4).lowercase()}"
        }
    }

    /**
     * Unlike the username, the name is returned exactly as entered; only a blank name falls back
     * to the fixed label.
     */
    fun getLocalDisplayName(): String {
        val profile = userProfileManager.userProfile
        return if (profile.name.isNotBlank()) profile.name else "Remindesk Member"
    }

    /**
     * Checks if Wi-Fi is active on hardware.
     */
    fun isWifiEnabled(): Boolean {
        return try {
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            // Comparing with == true turns a missing WifiManager into false.
            wifiManager?.isWifiEnabled == true
        } catch (e: Exception) {
            true // fallback true
        }
    }

    /**
     * Checks if Bluetooth is enabled on hardware.
     */
    fun isBluetoothEnabled(): Boolean {
        return try {
            val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
            // Uses the adapter from BluetoothManager when there is one, otherwise the default
            // adapter; with no adapter at all the check is false.
            val adapter = bluetoothManager?.adapter ?: BluetoothAdapter.getDefaultAdapter()
            adapter?.isEnabled == true
        } catch (e: Exception) {
            // Any exception during the lookup counts as Bluetooth being off.
            false
        }
    }

    /**
     * Describes radio state for display only; discovery and transfer always use IP sockets,
     * whichever branch is chosen. For example, Wi-Fi on with Bluetooth off selects the second
     * branch.
     */
    fun getConnectionModeDescription(): String {
        val isWifi = isWifiEnabled()
        val isBluetooth = isBluetoothEnabled()
        return when {
            isWifi && isBluetooth -> "Direct Wi-Fi LAN & Bluetooth LE Active"
            isWifi -> "Direct Local Wi-Fi / Hotspot Active"
            isBluetooth -> "Bluetooth Nearby Discovery Active"
            else -> "Offline Local Radio Mode Active"
        }
    }

    /**
     * Starts the local TCP server to accept assignments from any nearby peer.
     */
    fun startLocalServer() {
        // The check and the flag update happen under the manager's lock. The method returns early
        // only while a bound, open server socket exists, so after destroy nulls the socket it
        // starts again.
        synchronized(this) {
            if (isServerRunning && serverSocket != null && serverSocket!!.isBound && !serverSocket!!.isClosed) return
            isServerRunning = true
        }
        
        // Accepts connections one at a time and gives each its own coroutine, so a slow client
        // does not hold up the next accept.
        coroutineScope.launch {
            try {
                // Binds listenPort. If the port is taken, the BindException is a
                // SocketException, so it is logged as a warning while isServerRunning is still
                // true, and no loop runs.
                serverSocket = ServerSocket(listenPort)
                while (isServerRunning) {
                    // accept blocks until a peer connects. A close from destroy makes it throw a
                    // SocketException, caught below; a null socket ends the loop.
                    val clientSocket = serverSocket?.accept() ?: break
                    handleIncomingClient(clientSocket)
                }
            } catch (e: SocketException) {
                // destroy clears the flag before closing sockets, so the exception that the close
                // causes is not logged.
                if (isServerRunning) {
                    Log.w("OfflinePeerManager", "Server socket terminated: ${e.message}")
                }
            } catch (e: Exception) {
                Log.e("OfflinePeerManager", "Error running local P2P server: ${e.message}", e)
            }
        }

        // Answers the discovery pings of other peers ("REMINDESK_PING:user:name") with this
        // device's identity and listen port, as one JSON datagram back to the sender.
        coroutineScope.launch {
            try {
                // Shared binding, so every manager on this host hears a broadcast ping.
                val udpSocket = DatagramSocket(null).apply { reuseAddress = true; bind(InetSocketAddress(BROADCAST_PORT)) }
                // Stored only so that destroy can close it.
                broadcastSocket = udpSocket
                while (isServerRunning) {
                    // A fresh 1024-byte buffer for each datagram; a longer ping is cut to 1024
                    // bytes.
                    val ping = DatagramPacket(ByteArray(1024), 1024)
                    udpSocket.receive(ping)
                    // limit = 3 keeps any colons in the display name inside the third part; for
                    // example, "P:bob:Bob: Team" splits into "P", "bob" and "Bob: Team".
                    val parts = String(ping.data, 0, ping.length).split(":", limit = 3)
                    // A device hears its own broadcast too; it does not answer itself.
                    if (parts.size == 3 && parts[0] == "REMINDESK_PING" && parts[1] != getLocalUsername()) {
                        val answer = JSONObject().apply {
                            put("username", getLocalUsername())
                            put("displayName", getLocalDisplayName())
                            put("deviceModel", userProfileManager.userProfile.deviceModel)
                            put("port", listenPort)
                        }.toString().toByteArray()
                        // Replies to the ping's source address and port, which is the ephemeral
                        // socket that discoverNetworkPeers is still reading.
                        udpSocket.send(DatagramPacket(answer, answer.size, ping.socketAddress))
                    }
                }
            } catch (e: SocketException) {
                if (isServerRunning) {
                    Log.w("OfflinePeerManager", "Discovery socket terminated: ${e.message}")
                }
            }
        }
    }

    /**
     * Handles one connection: read exactly one JSON line, verify it, publish it, write exactly one
     * acknowledgement line, and close.
     */
    private fun handleIncomingClient(socket: Socket) {
        coroutineScope.launch {
            try {
                val inputReader = BufferedReader(InputStreamReader(socket.getInputStream()))
                val outputWriter = PrintWriter(socket.getOutputStream(), true)

                // 1. Read packet data
                val packetJson = inputReader.readLine()
                // A connection that closes without a line, or sends a blank one, is closed with no
                // acknowledgement.
                if (packetJson.isNullOrBlank()) return@launch

                // A missing required field makes getString or getLong throw; the generic catch
                // then logs it and the connection closes without a reply, which the sender reports
                // as having no receipt.
                val json = JSONObject(packetJson)
                val txId = json.getString("txId")
                val senderUsername = json.getString("senderUsername")
                val senderDisplayName = json.getString("senderDisplayName")
                val senderDevice = json.getString("senderDevice")
                val recipientUsername = json.getString("recipientUsername")
                val payload = json.getString("payload")
                val hmac = json.getString("hmac")
                val timestamp = json.getLong("timestamp")
                // connType is optional and falls back to "LOCAL_WIFI" when the sender omits it.
                val connType = json.optString("connType", "LOCAL_WIFI")

                val packet = OfflineAssignmentPacket(
                    transactionId = txId,
                    senderUsername = senderUsername,
                    senderDisplayName = senderDisplayName,
                    senderDeviceModel = senderDevice,
                    recipientUsername = recipientUsername,
                    encryptedPayload = payload,
                    hmacSignature = hmac,
                    timestamp = timestamp,
                    connectionType = connType
                )

                // 2. Verify the packet signature, then decrypt the payload locally
                val expectedHmac = OfflineSecurityHelper.computeSignature(
                    senderUsername, recipientUsername, payload, timestamp
                )
                // The signature is recomputed from the same four fields, in the same order that
                // sendAssignment signed them. MessageDigest.isEqual takes the same time wherever
                // the first differing byte is, and a mismatch returns before any reply is written.
                if (!MessageDigest.isEqual(expectedHmac.toByteArray(Charsets.UTF_8), hmac.toByteArray(Charsets.UTF_8))) {
                    Log.w("OfflinePeerManager", "Rejected incoming packet with invalid signature")
                    return@launch
                }
                // Decrypts with the packet's txId, the same value the sender passed to encryption;
                // if it throws, no acknowledgement is sent.
                val decryptedItem = OfflineSecurityHelper.decryptItem(payload, txId)
                
                // Publish the incoming request so the UI can show it
                val peer = DiscoveredPeer(
                    username = senderUsername,
                    displayName = senderDisplayName,
                    deviceModel = senderDevice,
                    ipAddress = socket.inetAddress.hostAddress ?: "127.0.0.1",
                    connectionType = connType
                )
                
                // Replaces any request still pending. The acknowledgement below is sent before the
                // user decides, so the sender's "DELIVERED" means received and verified, not
                // accepted.
                _incomingRequest.value = IncomingAssignmentRequest(packet, decryptedItem, peer)

                // 3. Acknowledge receipt back to sender
                val ack = JSONObject().apply {
                    put("status", "RECEIVED")
                    put("txId", txId)
                    // The acknowledged identity comes from this device's profile, not from the
                    // packet's recipientUsername field.
                    put("recipientUsername", getLocalUsername())
                    put("recipientDisplayName", getLocalDisplayName())
                    // Built from txId, sender and the local username. The sender's receipt keeps
                    // it as its verification digest.
                    put("digest", OfflineSecurityHelper.generateVerificationDigest(txId, senderUsername, getLocalUsername()))
                }
                // The PrintWriter auto-flushes on println, so the line is on the wire before the
                // finally block closes the socket.
                outputWriter.println(ack.toString())

            } catch (e: Exception) {
                Log.e("OfflinePeerManager", "Error handling incoming client: ${e.message}")
            } finally {
                // Closing here ends the exchange on every path, including rejected and malformed
                // packets.
                try { socket.close() } catch (e: Exception) {}
            }
        }
    }

    /**
     * Scans nearby networks via UDP broadcasting and fetches local contacts.
     */
    fun startPeerDiscovery() {
        // Cancelling the previous scan lets a repeated call restart discovery instead of running
        // two scans in parallel.
        discoveryJob?.cancel()
        _transferState.value = TransferStatusState.SCANNING
        _statusText.value = "Scanning for nearby Remindesk peers on Wi-Fi / Bluetooth..."
        
        // The database query and the network scan run one after the other, so the list is
        // published only after the broadcast wait ends.
        discoveryJob = coroutineScope.launch {
            // 1. Discover contacts from local DB immediately
            val localContacts = fetchLocalCirclePeers()
            
            // 2. Scan network via UDP broadcast ping packets
            val discoveredFromNetwork = discoverNetworkPeers()

            // Combine list & remove duplicates
            val allPeers = (discoveredFromNetwork + localContacts).distinctBy { it.username }
            // distinctBy keeps the first entry for each username, and network peers come first. A
            // circle member who also answered the ping therefore keeps the entry that carries its
            // real address and port.
            _discoveredPeers.value = allPeers
            
            // transferState stays SCANNING after the scan completes; only stopPeerDiscovery or
            // resetTransferState sets IDLE.
            if (allPeers.isEmpty()) {
                 _statusText.value = "No peers found yet. Ensure peer is on same Wi-Fi or Hotspot."
            } else {
                 _statusText.value = "Found ${allPeers.size} active Remindesk peer(s) nearby."
            }
        }
    }

    /**
     * Returns to IDLE only from SCANNING, so a send that is in progress keeps its stage.
     */
    fun stopPeerDiscovery() {
        discoveryJob?.cancel()
        discoveryJob = null
        if (_transferState.value == TransferStatusState.SCANNING) {
            _transferState.value = TransferStatusState.IDLE
        }
    }

    private suspend fun fetchLocalCirclePeers(): List<DiscoveredPeer> = withContext(Dispatchers.IO) {
        try {
            val db = AppDatabase.getDatabase(context)
            val members = db.circleDao().getAllMembersList()
            val myUsername = getLocalUsername()
            
            members.mapNotNull { member ->
                val username = member.username.ifBlank { member.name.lowercase().replace(" ", "_") }
                // Excludes this device both by the isCurrentUser flag and by a case-insensitive
                // username match.
                if (username.lowercase() != myUsername.lowercase() && !member.isCurrentUser) {
                    // No address or port is set on circle entries here; the connection type and
                    // signal strength are fixed values.
                    DiscoveredPeer(
                        id = "cir_${member.id}",
                        username = username,
                        displayName = member.name,
                        deviceModel = "Circle Member",
                        avatarColorHex = member.avatarColorHex,
                        connectionType = "WIFI_DIRECT",
                        rssiSignal = -48
                    )
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            // Any database error yields no circle peers instead of failing the whole scan.
            emptyList()
        }
    }

    private suspend fun discoverNetworkPeers(): List<DiscoveredPeer> = withContext(Dispatchers.IO) {
        val foundPeers = mutableListOf<DiscoveredPeer>()
        var socket: DatagramSocket? = null
        try {
            // Send UDP broadcast on local port
            socket = DatagramSocket()
            socket.broadcast = true
            // Each receive waits up to 1200 ms, and every answer restarts the wait, so collection
            // ends 1.2 s after the last answer.
            socket.soTimeout = 1200
            
            val myUsername = getLocalUsername()
            // Must match the responder's split: a prefix, the username and the display name,
            // joined by colons.
            val pingMessage = "REMINDESK_PING:$myUsername:${getLocalDisplayName()}"
            val buffer = pingMessage.toByteArray()
            
            // The broadcast address is a setting: 127.255.255.255 reaches the peers on this host,
            // 255.255.255.255 the local segment (not other subnets).
            val broadcastAddr = InetAddress.getByName(context.getString(R.string.offline_broadcast_address))
            // Sent once; a peer that misses this single datagram is not found in this scan.
            val packet = DatagramPacket(buffer, buffer.size, broadcastAddr, BROADCAST_PORT)
            socket.send(packet)

            // Answers are collected until none arrives within soTimeout.
            try {
                while (true) {
                    val answer = DatagramPacket(ByteArray(1024), 1024)
                    socket.receive(answer)
                    // A malformed answer throws a JSONException, which the outer catch absorbs;
                    // that ends collection but keeps the peers already added.
                    val json = JSONObject(String(answer.data, 0, answer.length))
                    // The port comes from the answer, so each peer may listen on a port other than
                    // P2P_PORT.
                    foundPeers.add(
                        DiscoveredPeer(
                            username = json.getString("username"),
                            displayName = json.getString("displayName"),
                            deviceModel = json.getString("deviceModel"),
                            ipAddress = answer.address.hostAddress ?: "127.0.0.1",
                            port = json.getInt("port")
                        )
                    )
                }
            } catch (e: SocketTimeoutException) {
                // The finally block closes the socket again, and a second close of a
                // DatagramSocket has no effect.
                socket.close()
            }
        } catch (e: Exception) {
            // Broadcast failed, continue
        } finally {
            socket?.close()
        }
        // Returns whatever was gathered before a timeout or an error, possibly an empty list.
        foundPeers
    }

    /**
     * Sends an offline encrypted assignment.
     */
    suspend fun sendAssignment(
        peer: DiscoveredPeer,
        item: OfflineAssignmentItem,
        onProgress: (String) -> Unit
    ): Result<AssignmentReceipt> = withContext(Dispatchers.IO) {
        // Both sides must agree on these usernames: the listener recomputes the signature from the
        // same sender and recipient values.
        val senderUsername = getLocalUsername()
        val senderDisplayName = getLocalDisplayName()
        val recipientUsername = peer.username

        _transferState.value = TransferStatusState.ENCRYPTING
        onProgress("Securing item with AES-256-GCM authenticated cipher...")
        // The delays only pace the state changes for the UI; they do not depend on the network.
        delay(400)
        
        // A fresh txId for each send. It is passed to encryption and travels in the packet, so the
        // receiver decrypts with the same value.
        val txId = UUID.randomUUID().toString()
        val encryptedPayload = OfflineSecurityHelper.encryptItem(item, txId)
        val currentTimeMs = System.currentTimeMillis()
        
        // The signature covers the sender, recipient, ciphertext and timestamp; changing any of
        // them, or their order, breaks verification on the listener.
        val hmac = OfflineSecurityHelper.computeSignature(
            senderUsername, recipientUsername, encryptedPayload, currentTimeMs
        )

        _transferState.value = TransferStatusState.CONNECTING
        onProgress("Connecting to @$recipientUsername via ${peer.connectionType.replace('_', ' ')}...")
        delay(500)
        // The packet goes to the peer's listener (handleIncomingClient) as one JSON line on its
        // own connection. A peer that cannot be reached fails the send.
        val socket = try { Socket(peer.ipAddress, peer.port) } catch (e: Exception) { return@withContext Result.failure(e) }

        _transferState.value = TransferStatusState.TRANSMITTING
        onProgress("Transmitting encrypted assignment payload to @$recipientUsername...")
        val packetJson = JSONObject().apply {
            put("txId", txId)
            put("senderUsername", senderUsername)
            put("senderDisplayName", senderDisplayName)
            put("senderDevice", userProfileManager.userProfile.deviceModel)
            put("recipientUsername", recipientUsername)
            put("payload", encryptedPayload)
            put("hmac", hmac)
            put("timestamp", currentTimeMs)
            put("connType", peer.connectionType)
        }
        // An auto-flushing println writes the single JSON line the listener's readLine expects.
        PrintWriter(socket.getOutputStream(), true).println(packetJson.toString())
        
        delay(600)
        _transferState.value = TransferStatusState.AWAITING_CONFIRMATION
        onProgress("Awaiting cryptographic verification receipt from @$recipientUsername...")
        delay(500)
        // The listener answers one line only for a packet whose signature checks out; otherwise it
        // closes the connection and the send fails.
        val replyLine = try { BufferedReader(InputStreamReader(socket.getInputStream())).readLine() } catch (e: Exception) { null } finally { socket.close() }
        // A missing line returns a failure, but a line that is not JSON, or that lacks a field,
        // throws out of this function.
        val reply = JSONObject(replyLine ?: return@withContext Result.failure(SocketException("No receipt from @$recipientUsername")))

        // The receipt carries the recipient's own identity and the digest it computed.
        val receipt = AssignmentReceipt(
            transactionId = txId,
            status = "DELIVERED",
            senderUsername = senderUsername,
            recipientUsername = reply.getString("recipientUsername"),
            recipientDisplayName = reply.getString("recipientDisplayName"),
            itemTitle = item.title,
            itemType = item.itemType,
            timestamp = currentTimeMs,
            verificationDigest = reply.getString("digest"),
            connectionMethod = "AES-256-GCM via ${peer.connectionType.replace('_', ' ')}"
        )
        
        // Mark the sender's commitment or note as assigned
        try {
            val db = AppDatabase.getDatabase(context)
            // "COMMITMENT" is marked in the commitment table and "NOTE" in the note table; a
            // snippet's id is no note id, so a sent snippet is left unmarked.
            if (item.itemType == "COMMITMENT") {
                val commitDao = db.commitmentDao()
                // Looks up by originalId; if the source row no longer exists, nothing is marked.
                val existing = commitDao.getCommitmentById(item.originalId)
                if (existing != null) {
                    // A marker dated in the device locale ("dd MMM yyyy") is appended, or used
                    // alone when the notes are blank.
                    commitDao.update(existing.copy(
                        purposeNotes = if (existing.purposeNotes.isNotBlank()) existing.purposeNotes + "\n[Assigned offline to @$recipientUsername on ${SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(currentTimeMs)}]" else "[Assigned offline to @$recipientUsername on ${SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(currentTimeMs)}]"
                    ))
                }
            } else if (item.itemType == "NOTE") {
                val noteDao = db.noteDao()
                val existingNote = noteDao.getNoteById(item.originalId)
                if (existingNote != null) {
                    noteDao.update(existingNote.copy(
                        content = if (existingNote.content.isNotBlank()) existingNote.content + "\n[Assigned offline to @$recipientUsername]" else "[Assigned offline to @$recipientUsername]"
                    ))
                }
            }
        } catch (e: Exception) {
            // A database error is only logged: the receipt is still saved and the send still
            // succeeds.
            Log.e("OfflinePeerManager", "Database update error: ${e.message}")
        }

        // The receipt is added to history before SUCCESS and latestReceipt are published.
        saveReceiptToHistory(receipt)
        _transferState.value = TransferStatusState.SUCCESS
        _latestReceipt.value = receipt
        onProgress("Successfully assigned to @$recipientUsername!")
        return@withContext Result.success(receipt)
    }

    /**
     * Accept an incoming request and add it to local database!
     */
    suspend fun acceptIncomingAssignment(request: IncomingAssignmentRequest): Result<String> = withContext(Dispatchers.IO) {
        val item = request.decryptedItem
        val senderUsername = request.packet.senderUsername
        try {
            val db = AppDatabase.getDatabase(context)
            if (item.itemType == "COMMITMENT") {
                // A missing due date defaults to 24 hours from now (24 * 3600 * 1000 = 86,400,000
                // ms); the status always starts as PENDING.
                val commitment = CommitmentEntity(
                    title = item.title,
                    purposeNotes = if (item.purposeOrContent.isNotBlank()) "${item.purposeOrContent}\n[Received offline from @$senderUsername]" else "[Received offline from @$senderUsername]",
                    dueDateTimeMillis = item.dueDateTimeMillis ?: (System.currentTimeMillis() + 24 * 3600 * 1000L),
                    amount = item.amount,
                    currency = item.currency,
                    recurringType = item.recurringType,
                    category = item.category,
                    customLabel = item.customLabel,
                    priority = item.priority,
                    status = "PENDING"
                )
                db.commitmentDao().insert(commitment)
            } else if (item.itemType == "SNIPPET") {
                // Snippets keep their content without a "received" marker; a blank category
                // becomes "Replies".
                val snippet = SnippetEntity(
                    title = item.title,
                    content = item.purposeOrContent,
                    categoryTag = item.category.ifBlank { "Replies" },
                    circleId = item.circleId,
                    createdAtMillis = System.currentTimeMillis()
                )
                db.snippetDao().insert(snippet)
            } else {
                // Default: General Note
                val note = NoteEntity(
                    title = item.title,
                    content = if (item.purposeOrContent.isNotBlank()) "${item.purposeOrContent}\n[Received offline from @$senderUsername]" else "[Received offline from @$senderUsername]",
                    categoryTag = item.customLabel,
                    isReminderEnabled = item.dueDateTimeMillis != null,
                    reminderDateTimeMillis = item.dueDateTimeMillis
                )
                // Any itemType other than COMMITMENT and SNIPPET is stored as a note, with a
                // reminder only when the item has a due date.
                db.noteDao().insert(note)
            }

            // Record the acceptance receipt on our side
            val txId = request.packet.transactionId
            // This receipt's digest is the first 16 characters of the packet's signature in upper
            // case, not the acknowledgement digest, so the two sides' receipts for one txId carry
            // different digests.
            val receipt = AssignmentReceipt(
                transactionId = txId,
                status = "ACCEPTED",
                senderUsername = request.packet.senderUsername,
                recipientUsername = getLocalUsername(),
                recipientDisplayName = getLocalDisplayName(),
                itemTitle = item.title,
                itemType = item.itemType,
                timestamp = System.currentTimeMillis(),
                verificationDigest = request.packet.hmacSignature.take(16).uppercase(),
                connectionMethod = "AES-256-GCM via ${request.packet.connectionType}"
            )
            
            saveReceiptToHistory(receipt)
            // Cleared only after the insert and the receipt both succeed; on failure the request
            // stays pending and can be accepted again.
            _incomingRequest.value = null
            Result.success("Assignment accepted and added to your Remindesk!")
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Drops the pending request without storing anything or recording a receipt.
     */
    fun declineIncomingAssignment() {
        _incomingRequest.value = null
    }

    /**
     * Also empties the discovery status text.
     */
    fun resetTransferState() {
        _transferState.value = TransferStatusState.IDLE
        _statusText.value = ""
    }

    // --- Receipt Local Storage Persistence ---
    // Synchronized, so a send and an accept finishing together each add their receipt and the
    // last write persists both.
    @Synchronized
    private fun saveReceiptToHistory(receipt: AssignmentReceipt) {
        // Inserts at index 0 so the list stays newest first.
        val currentList = _receiptsHistory.value.toMutableList()
        currentList.add(0, receipt)
        _receiptsHistory.value = currentList

        try {
            val sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val jsonArray = JSONArray()
            // Only the newest 50 are written, so at most 50 survive a restart, while the in-memory
            // list keeps every receipt for this process.
            currentList.take(50).forEach { r ->
                val j = JSONObject().apply {
                    put("txId", r.transactionId)
                    put("status", r.status)
                    put("sender", r.senderUsername)
                    put("recipient", r.recipientUsername)
                    put("recipientName", r.recipientDisplayName)
                    put("itemTitle", r.itemTitle)
                    put("itemType", r.itemType)
                    put("timestamp", r.timestamp)
                    put("digest", r.verificationDigest)
                    put("method", r.connectionMethod)
                }
                jsonArray.put(j)
            }
            // apply() writes in the background; any error while building or saving is ignored and
            // the in-memory list stays updated.
            sharedPrefs.edit().putString(KEY_RECEIPTS, jsonArray.toString()).apply()
        } catch (e: Exception) {}
    }

    /**
     * opt getters turn missing fields into empty strings or 0 instead of failing; unreadable JSON
     * gives an empty history.
     */
    private fun loadReceiptsHistory(): List<AssignmentReceipt> {
        try {
            val sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val json = sharedPrefs.getString(KEY_RECEIPTS, null) ?: return emptyList()
            val jsonArray = JSONArray(json)
            val results = mutableListOf<AssignmentReceipt>()
            for (i in 0 until jsonArray.length()) {
                val j = jsonArray.getJSONObject(i)
                results.add(
                    AssignmentReceipt(
                        transactionId = j.optString("txId"),
                        status = j.optString("status"),
                        senderUsername = j.optString("sender"),
                        recipientUsername = j.optString("recipient"),
                        recipientDisplayName = j.optString("recipientName"),
                        itemTitle = j.optString("itemTitle"),
                        itemType = j.optString("itemType"),
                        timestamp = j.optLong("timestamp"),
                        verificationDigest = j.optString("digest"),
                        connectionMethod = j.optString("method")
                    )
                )
            }
            return results
        } catch (e: Exception) {
            return emptyList()
        }
    }

    /**
     * Stop listening and release threads
     */
    fun destroy() {
        // The flag is cleared first, so the exceptions caused by closing sockets are not logged,
        // and the closes unblock accept and receive. serverSocket becomes null, so
        // initializeIdentity can start the listeners again; the scope itself is not cancelled, so
        // in-flight handlers and sends keep running.
        synchronized(this) {
            isServerRunning = false
            try {
                serverSocket?.close()
            } catch (e: Exception) {}
            serverSocket = null
            broadcastSocket?.close()
            broadcastSocket = null
            discoveryJob?.cancel()
            discoveryJob = null
        }
    }
}
