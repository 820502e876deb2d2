-- Stand-in for the chat server's own behaviour on top of plain XMPP (the maker's server, not here):
-- loaded on the VirtualHost of the chat domain (fydj) by stubs/chat/prosody.cfg.lua.
--  * a client stream addressed to an address this server does not serve (the app opens its
--    stream to the server's IP, XmppConnectTool) is answered as this host, as that server does;
--  * the SASL PLAIN user name may be given as "user@host" (ChatService signs in so);
--  * each chat message between two users of this host gets <sendtime> (ChatService reads it) and
--    a copy goes to the group component, which keeps the history and unread counts
--    (stubs/chat/java/stubchat); sign-in and sign-off of a resource are told to it as presence.
local st = require "util.stanza";
local jid = require "util.jid";
local filters = require "util.filters";
local nodeprep = require "util.encodings".stringprep.nodeprep;

local host = module.host;
local component = module:get_option_string("linktime_component", "linktimegroup." .. host);

local function stream_to_host(data)
	return (data:gsub("(<stream:stream[^>]-%sto=)([\"'])([^\"']*)%2", function(pre, q, to)
		if not prosody.hosts[to] then
			return pre .. q .. host .. q;
		end
	end));
end

local function add_filter(session)
	if session.type == "c2s_unauthed" then
		filters.add_filter(session, "bytes/in", stream_to_host, 100);
	end
end
filters.add_filter_hook(add_filter);
function module.unload()
	filters.remove_filter_hook(add_filter);
end

module:hook("stream-features", function(event)
	local sasl = event.origin.sasl_handler;
	if sasl and sasl.profile then
		sasl.profile.nodeprep = function(name)
			return nodeprep((name:gsub("@" .. host:gsub("%p", "%%%0") .. "$", "")));
		end
	end
end, -10);

local function on_message(event)
	local stanza = event.stanza;
	if stanza.attr.type ~= "chat" or not stanza:get_child("body") or jid.host(stanza.attr.from) ~= host then
		return;
	end
	stanza:add_direct_child(st.stanza("x", { xmlns = "linktime:x:time" })
		:text_tag("sendtime", os.date("%Y-%m-%d %H:%M:%S")));
	local copy = st.clone(stanza);
	copy.attr.xmlns = "jabber:client";
	module:send(st.message({ from = host, to = component })
		:tag("forwarded", { xmlns = "urn:xmpp:forward:0" }):add_child(copy));
end
module:hook("message/bare", on_message, 10);
module:hook("message/full", on_message, 10);

module:hook("resource-bind", function(event)
	module:send(st.presence({ from = event.session.full_jid, to = component }));
end);
module:hook("resource-unbind", function(event)
	module:send(st.presence({ from = event.session.full_jid, to = component, type = "unavailable" }));
end);
