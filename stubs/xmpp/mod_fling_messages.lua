-- Stand-in (tests and local runs) for the outside service's share of the chat: hands each one-to-one
-- chat message with a body that a client sends through this server to the REST replacement on this
-- machine (stubs/server, FlingServer's POST /xmpp/messages) as {id, from, to, body, time (ms)}, so
-- that its conversations and histories hold what users exchange. The HTTP call is asynchronous.
local http = require "net.http";
local json = require "util.json";
local now = require "util.time".now;

local url = module:get_option_string("fling_messages_url", "http://127.0.0.1:8080/xmpp/messages");

-- Runs after mod_blocklist's check (priority 100): a bounced message is not handed on.
local function hand_on(event)
	local stanza = event.stanza;
	local body = stanza:get_child_text("body");
	if stanza.attr.type ~= "chat" or not body or not stanza.attr.to then
		return;
	end
	http.request(url, {
		method = "POST";
		headers = { ["Content-Type"] = "application/json" };
		body = json.encode({ id = stanza.attr.id; from = stanza.attr.from; to = stanza.attr.to; body = body;
			time = math.floor(now() * 1000) });
	}, function (response, code)
		if code ~= 204 then
			module:log("warn", "Message %s not taken by %s: %s %s", tostring(stanza.attr.id), url, tostring(code), tostring(response));
		end
	end);
end

module:hook("pre-message/bare", hand_on, 1);
module:hook("pre-message/full", hand_on, 1);
