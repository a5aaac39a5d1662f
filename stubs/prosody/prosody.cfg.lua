-- Stand-in of the app's XMPP server: the config of Debian's prosody for this machine (127.0.0.1:5222, host
-- localhost, a MUC component for orgs, plain auth without TLS). start.sh sets PROSODY_DIR and starts it.
local dir = os.getenv("PROSODY_DIR")
run_as_root = true
daemonize = false
pidfile = dir .. "/prosody.pid"
data_path = dir
log = { info = dir .. "/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "offline" }
modules_disabled = { "s2s"; "tls" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
VirtualHost "localhost"
Component "conference.localhost" "muc"
	-- orgs' rooms: opened by whichever member comes first, kept with their recent history when all have left
	muc_room_locking = false
	muc_room_default_persistent = true
