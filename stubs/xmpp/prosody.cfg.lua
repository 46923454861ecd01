-- Stand-in XMPP server for tests and local runs: Debian's prosody 0.12 serving the app's chat on
-- localhost:5222 (JIDs <username>@localhost, password = the user's REST access token, kept in step by
-- the REST replacement). start.sh sets FLING_XMPP_DIR (data, pid, certificate) before prosody reads this.
local dir = os.getenv("FLING_XMPP_DIR")

run_as_root = true
pidfile = dir .. "/prosody.pid"
data_path = dir .. "/data"
log = { info = dir .. "/prosody.log" }
certificates = dir

admins = { }
-- mam archives the 1:1 messages; fling_mam_tmp (this folder) answers the older app's archive query from it;
-- fling_messages (this folder) hands each 1:1 chat message to the REST replacement.
plugin_paths = { dir .. "/../../stubs/xmpp" }
modules_enabled = { "roster", "saslauth", "tls", "disco", "ping", "blocklist", "smacks", "posix", "mam", "fling_mam_tmp", "fling_messages" }
default_archive_policy = true
c2s_ports = { 5222 }
c2s_interfaces = { "127.0.0.1" }
s2s_ports = { }
component_ports = { }
http_ports = { }
https_ports = { }

authentication = "internal_hashed"
storage = "internal"
c2s_require_encryption = true
allow_registration = false

ssl = {
    key = dir .. "/localhost.key";
    certificate = dir .. "/localhost.crt";
}

VirtualHost "localhost"
