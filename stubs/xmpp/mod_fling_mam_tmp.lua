-- Stand-in (tests and local runs) for the outside server's early message archive: answers the older
-- app's archive query in its urn:xmpp:mam:tmp form, <query><with>jid</with><set xmlns=rsm><after/>?
-- <max/></set></query>, from prosody's own archive (the one mod_mam fills). Pages run oldest first
-- after the cursor; each message comes as <message><result id='archive id'><forwarded><delay/>the
-- message</forwarded></result></message>, and the IQ result closes the page with the RSM set
-- (first, last, count).
local st = require "util.stanza";
local rsm = require "util.rsm";
local jid_bare = require "util.jid".bare;
local datetime = require "util.datetime".datetime;

local xmlns_tmp = "urn:xmpp:mam:tmp";
local archive = module:open_store("archive", "archive");

module:hook("iq-get/self/"..xmlns_tmp..":query", function(event)
	local origin, stanza = event.origin, event.stanza;
	local query = stanza.tags[1];
	local with = query:get_child_text("with");
	local set = rsm.get(query) or {};
	local data, total = archive:find(origin.username, {
		with = with and jid_bare(with); after = set.after; limit = math.min(set.max or 20, 50); total = true;
	});
	if not data then
		origin.send(st.error_reply(stanza, "cancel", total == "item-not-found" and total or "internal-server-error"));
		return true;
	end
	local first, last;
	for id, item, when in data do
		if not st.is_stanza(item) then
			item = st.deserialize(item);
		end
		item.attr.xmlns = "jabber:client";
		origin.send(st.message({ to = stanza.attr.from, from = stanza.attr.to })
			:tag("result", { xmlns = xmlns_tmp, id = id })
				:tag("forwarded", { xmlns = "urn:xmpp:forward:0" })
					:tag("delay", { xmlns = "urn:xmpp:delay", stamp = datetime(when) }):up()
					:add_child(item));
		first = first or id;
		last = id;
	end
	origin.send(st.reply(stanza):query(xmlns_tmp):add_child(rsm.generate { first = first, last = last, count = total }));
	return true;
end);
