-- Stand-in for the chat server's XMPP side (the maker's server at TCHttpUrlUtil.host, domain
-- "fydj"): Debian's prosody on loopback only. start-prosody.sh fills in the @...@ values and
-- writes this file into its work directory. Smack 3 has no SCRAM, so plain auth is allowed
-- without TLS; accounts are kept in plain text (internal_plain).
pidfile = "@WORKDIR@/prosody.pid"
data_path = "@WORKDIR@/data"
plugin_paths = { "@MODULES@" }
log = { { levels = { min = "info" }, to = "file", filename = "@WORKDIR@/prosody.log" } }

interfaces = { "127.0.0.1" }
c2s_ports = { @C2S_PORT@ }
component_interfaces = { "127.0.0.1" }
component_ports = { @COMPONENT_PORT@ }

modules_enabled = { "roster", "saslauth", "disco", "ping", "offline", "linktime" }
modules_disabled = { "s2s", "tls" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"
allow_registration = false
run_as_root = true

VirtualHost "fydj"

-- the group fan-out, history and unread counts: stubchat.GroupComponent (XEP-0114)
Component "linktimegroup.fydj"
    component_secret = "@SECRET@"
