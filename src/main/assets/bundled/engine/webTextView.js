/*
 * The reader's engine page script. The engine calls webTextView.* and BiblePlus.* (WebTextViewScripts,
 * otWebTextView, LocationChangeTask, ParsingItem, ScrollMonitor); the page answers with JSON messages
 * {"mName": name, "mData": data} through window.JavaScriptInterface.output, which
 * otWebTextView.JavascriptEventTask reads. Blocks arrive as HTML whose blocks start at a
 * [data-block_id] element; pushWords gives each block's words as [start, length] character spans of
 * its text, and a word location is {blockId, wordId} with wordId an index into that list.
 */
var BiblePlus = {};
var webTextView = (function () {
    var textView = {};                    // setCoreTextView: windowId, windowType, bookId, staticContent...
    var firstBlock = 0, lastBlock = 0;    // the block range on the page
    var words = {};                       // block id -> [[start, length], ...]
    var pending = null;                   // where the page goes when the content of a location change comes
    var fetching = null, gotContent = false, atStart = false, atEnd = false;
    var canPrepend = true, held = [];
    var insetTop = 0, insetBottom = 0, readSeconds = 0;
    var shown = '';                       // the place last sent as the window's title
    var timers = {};

    function send(name, data) {
        var msg = {mName: name};
        if (data !== undefined) msg.mData = data;
        if (window.JavaScriptInterface) window.JavaScriptInterface.output(JSON.stringify(msg));
    }
    function later(name, fn, ms) { clearTimeout(timers[name]); timers[name] = setTimeout(fn, ms); }
    function content() { return document.querySelector('article.bookContentContainer'); }
    function isStatic() { return !!textView.staticContent; }
    function textWalker(from) {
        var w = document.createTreeWalker(content(), NodeFilter.SHOW_TEXT, null, false);
        w.currentNode = from;
        return w;
    }

    // The [data-block_id] element that starts the block holding node.
    function marker(node) {
        var all = content().querySelectorAll('[data-block_id]'), found = null;
        for (var i = 0; i < all.length; i++) {
            var m = all[i];
            if (m === node || m.contains(node) || (m.compareDocumentPosition(node) & 4)) found = m; else break;
        }
        return found;
    }
    // Characters of the block's text from its marker to (node, offset).
    function charsBefore(m, node, offset) {
        if (node.nodeType !== 3 && offset && !node.childNodes[offset]) return charsBefore(m, node, 0) + node.textContent.length;
        if (node.nodeType !== 3 && node.childNodes[offset]) { node = node.childNodes[offset]; offset = 0; }
        var w = textWalker(m), count = 0, t;
        while ((t = w.nextNode())) {
            if (t === node) return count + offset;
            if (node.nodeType !== 3 && (node.contains(t) || (node.compareDocumentPosition(t) & 4))) return count;
            count += t.data.length;
        }
        return count;
    }
    function verse(text) {
        var p = text.split('-')[0].split('.');
        return {book: Number(p[0]), chapter: Number(p[1]), verse: Number(p[2])};
    }
    // The location of a text position: word location (with isEnd the last word at or before it),
    // and the verse around it if any.
    function locationOf(node, offset, isEnd) {
        var m = marker(node);
        if (!m) return null;
        var id = Number(m.getAttribute('data-block_id')), list = words[id] || [];
        var chars = Math.max(charsBefore(m, node, offset || 0) - (isEnd ? 1 : 0), 0), wordId = 0;
        while (wordId < list.length - 1 && (isEnd ? list[wordId + 1][0] : list[wordId][0] + list[wordId][1]) <= chars) wordId++;
        var loc = {productId: String(textView.bookId), wordLocation: {blockId: id, wordId: wordId}};
        for (var el = node; el && el !== content(); el = el.parentNode)
            if (el.nodeType === 1 && el.getAttribute('data-verse')) { loc.verseLocation = verse(el.getAttribute('data-verse')); break; }
        return loc;
    }
    // A location's word as a text position: its start, or with atEnd its end.
    function point(loc, atEnd) {
        var w = loc && loc.wordLocation;
        var m = w && content().querySelector('[data-block_id="' + w.blockId + '"]');
        if (!m) return null;
        var span = (words[w.blockId] || [])[w.wordId], target = span ? span[0] + (atEnd ? span[1] : 0) : 0;
        var tw = textWalker(m), t, count = 0;
        while ((t = tw.nextNode())) {
            var next = count + t.data.length;
            if (next > target || (atEnd && next === target)) return {node: t, offset: target - count};
            count = next;
        }
        return null;
    }
    function elementFor(loc) {
        var p = point(loc, false), el = p ? p.node.parentNode : null;
        if (!el && loc.anchor) try { el = content().querySelector(loc.anchor); } catch (e) { el = null; }
        var v = loc.verseLocation;
        if (!el && v) el = content().querySelector('[data-verse|="' + [v.book, v.chapter, v.verse].join('.') + '"]');
        return el;
    }
    function goTo(loc) {
        var el = elementFor(loc);
        if (el) window.scrollTo(0, el.getBoundingClientRect().top + window.pageYOffset - insetTop);
    }
    function rectOf(r) {
        return {left: Math.round(r.left), top: Math.round(r.top), width: Math.round(r.width), height: Math.round(r.height)};
    }

    // WINDOW_LOCATION_UPDATE: the first and last verse or block on screen; WINDOW_LOCATION_TITLE_UPDATE
    // (the same range) when the first of them, the place the window's title shows, changes.
    function reportLocation() {
        if (isStatic() || !firstBlock) return;
        var els = content().querySelectorAll('[data-verse], [data-block_id]'), first = null, last = null;
        var horizontal = document.body.getAttribute('data-orientation') === 'horizontal';
        for (var i = 0; i < els.length; i++) {
            var r = els[i].getBoundingClientRect();
            if (horizontal ? (r.right > 0 && r.left < window.innerWidth)
                           : (r.bottom > insetTop && r.top < window.innerHeight - insetBottom)) {
                if (!first) first = els[i];
                last = els[i];
            }
        }
        if (!first) { first = els[0]; last = els[els.length - 1]; }
        if (!first) return;
        var range = {start: locationOf(first, 0), end: locationOf(last, 0)};
        send('WINDOW_LOCATION_UPDATE', range);
        var place = JSON.stringify(range.start);
        if (place !== shown) send('WINDOW_LOCATION_TITLE_UPDATE', range);
        shown = place;
        if (readSeconds > 0) later('read', function () { send('DID_READ_TEXT', range); }, readSeconds * 1000);
    }
    // WEB_TEXT_VIEW_REQUEST_CONTENT when the reader nears an end; the engine fetches after
    // lastBlockId first, else before firstBlockId, and then calls doneFetchingContent.
    function checkFetch() {
        if (isStatic() || fetching || !firstBlock) return;
        var y = window.pageYOffset, h = window.innerHeight, total = document.documentElement.scrollHeight;
        var nearEnd = !atEnd && y + 2 * h >= total, nearStart = !atStart && y <= h;
        if (!nearEnd && !nearStart) return;
        fetching = {firstBlockId: nearStart ? firstBlock : 0, lastBlockId: nearEnd ? lastBlock : 0};
        gotContent = false;
        send('WEB_TEXT_VIEW_REQUEST_CONTENT', fetching);
    }
    function prepend(box) {
        var root = content(), before = document.documentElement.scrollHeight;
        root.insertBefore(box, root.firstChild);
        window.scrollBy(0, document.documentElement.scrollHeight - before);
    }

    // Wraps the text between two points, one element per text node, made by make().
    function wrap(start, end, make) {
        var nodes = [start.node], w = textWalker(start.node), t;
        while (nodes[nodes.length - 1] !== end.node && (t = w.nextNode())) nodes.push(t);
        for (var i = 0; i < nodes.length; i++) {
            var part = nodes[i], s = part === start.node ? start.offset : 0;
            var e = part === end.node ? end.offset : part.data.length;
            if (e <= s) continue;
            if (s > 0) part = part.splitText(s);
            if (e - s < part.data.length) part.splitText(e - s);
            var el = make();
            part.parentNode.insertBefore(el, part);
            el.appendChild(part);
        }
    }
    function unwrap(el) {
        while (el.firstChild) el.parentNode.insertBefore(el.firstChild, el);
        el.parentNode.removeChild(el);
    }
    function each(selector, fn) {
        var list = content().querySelectorAll(selector);
        for (var i = 0; i < list.length; i++) fn(list[i]);
    }
    function noteIcon(el, icon) {
        el.setAttribute('data-icon', icon);
        el.style.backgroundImage = "url('icons/" + icon + "')";
    }

    function onClick(e) {
        for (var el = e.target; el && el.nodeType === 1 && el !== document.body; el = el.parentNode) {
            if (el.parentNode && el.parentNode.className === 'dailyReadingDiv' && el.tagName === 'BUTTON') {
                send('DAILY_READING_BUTTON_PRESSED', {action: el.getAttribute('data-dr-action') || 'launch'});
                return;
            }
            var link = linkOf(el);
            if (link) {
                e.preventDefault();
                send('WEB_TEXT_VIEW_HYPERLINK_CLICKED', link);
                return;
            }
        }
    }
    // WEB_TEXT_VIEW_HYPERLINK_CLICKED data (Hyperlink.parse): a footnote's HTML (type 11), a note's
    // id, a verse link's "b.c.v", or else the element's data-* attributes (data-parse among them).
    function linkOf(el) {
        var tag = el.tagName.toLowerCase(), cls = ' ' + el.className + ' ';
        var footnote = cls.indexOf(' footnote ') >= 0, note = tag === 'a' && cls.indexOf(' note ') >= 0;
        var href = el.getAttribute('data-href') || el.getAttribute('href'), vlink = el.getAttribute('data-vlink');
        if (!footnote && !note && !(tag === 'a' && (href || vlink)) && !el.hasAttribute('data-parse') && tag !== 'img') return null;
        var data = {}, attrs = el.attributes;
        for (var i = 0; i < attrs.length; i++)
            if (attrs[i].name.indexOf('data-') === 0) data[attrs[i].name] = attrs[i].value;
        if (footnote) data = el.innerHTML;
        else if (note) data = Number(el.getAttribute('data-noteid'));
        else if (vlink) data = vlink;
        var link = {hyperlinkType: footnote ? 11 : 1, clientRect: rectOf(el.getBoundingClientRect()),
            windowSize: {width: window.innerWidth, height: window.innerHeight},
            sourceLocation: isStatic() ? null : locationOf(el, 0), target: el.getAttribute('target') || '',
            data: data, productId: String(textView.bookId)};
        if (href) link['data-href'] = href;
        return link;
    }
    function onSelection() {
        if (window.JavaScriptInterface && window.JavaScriptInterface.textSelectionChanged)
            window.JavaScriptInterface.textSelectionChanged();
        later('selection', sendSelection, 300);
    }
    // WEB_TEXT_VIEW_SELECTION_INFO (SelectionInfo.parse).
    function sendSelection() {
        var sel = window.getSelection();
        if (!sel || sel.rangeCount === 0 || sel.isCollapsed) return;
        var range = sel.getRangeAt(0), ids = [];
        each('[data-hlid]', function (el) { if (sel.containsNode(el, true)) ids.push(Number(el.getAttribute('data-hlid'))); });
        send('WEB_TEXT_VIEW_SELECTION_INFO', {
            range: {start: locationOf(range.startContainer, range.startOffset),
                    end: locationOf(range.endContainer, range.endOffset, true)},
            clientPosition: rectOf(range.getBoundingClientRect()),
            selectedText: sel.toString(), isVerseSelection: false, highlightIds: ids, parsings: []});
    }

    document.addEventListener('DOMContentLoaded', function () {
        document.addEventListener('click', onClick);
        document.addEventListener('selectionchange', onSelection);
        document.addEventListener('mouseup', onSelection);
        window.addEventListener('scroll', function () {
            later('scroll', function () { reportLocation(); checkFetch(); }, 250);
        });
        send('WEB_TEXT_VIEW_PAGE_LOADED');
    });

    BiblePlus.Core = {
        // One <style> per name; a later sheet of the same name replaces it (an empty one hides it).
        cssReady: function (css, name) {
            var el = document.getElementById('css-' + name);
            if (!el) {
                el = document.createElement('style');
                el.id = 'css-' + name;
                document.head.appendChild(el);
            }
            el.textContent = css;
        }
    };
    BiblePlus.WordData = {
        pushWords: function (blockId, list) { words[blockId] = list; }
    };
    BiblePlus.TextView = {
        setCoreTextView: function (tv) {
            textView = tv;
            document.documentElement.setAttribute('lang', tv.language || 'en');
        },
        Location: {
            // Two stages: the engine loads the content around the location, and addContent goes there.
            beginChangeLocation: function (loc) {
                pending = loc;
                send('WEB_TEXT_VIEW_STAGE_TWO_LOCATION_CHANGE', loc);
            }
        },
        Search: {
            setSearchHits: function (hits, current) {
                each('.search-hit', function (el) { el.className = el.className.replace(/ ?search-hit/g, ''); });
                for (var i = 0; hits && i < hits.length; i++) {
                    var el = hits[i].verseLocation ? elementFor({verseLocation: hits[i].verseLocation}) : null;
                    if (el) el.className += ' search-hit';
                }
                if (current) goTo(current);
            },
            nextSearchHit: function () { moveToHit(1); },
            previousSearchHit: function () { moveToHit(-1); }
        },
        UsageLogging: {
            setTimeoutLengths: function (usage, read) { readSeconds = read; }
        }
    };
    function moveToHit(step) {
        var hits = content().querySelectorAll('.search-hit');
        for (var i = step > 0 ? 0 : hits.length - 1; i >= 0 && i < hits.length; i += step) {
            var top = hits[i].getBoundingClientRect().top - insetTop;
            if (step > 0 ? top > 1 : top < -1) {
                window.scrollBy(0, top);
                reportLocation();
                return;
            }
        }
    }
    BiblePlus.Annotations = {
        Highlights: {
            // Annotation.ToJsonValue: {id, locations: [{start, end}], highlighterId}; the style
            // .hl-<highlighterId> comes as a cssReady sheet.
            addHighlights: function (doc, list) {
                for (var i = 0; i < list.length; i++) {
                    var hl = list[i], locs = hl.locations || [];
                    this.removeHighlight(hl.id);
                    for (var j = 0; j < locs.length; j++) {
                        var start = point(locs[j].start, false), end = point(locs[j].end || locs[j].start, true);
                        if (start && end) wrap(start, end, function () {
                            var span = document.createElement('span');
                            span.className = 'hl hl-' + hl.highlighterId;
                            span.setAttribute('data-hlid', hl.id);
                            return span;
                        });
                    }
                }
            },
            removeHighlight: function (id) { each('[data-hlid="' + id + '"]', unwrap); }
        },
        // Each note comes with the html of its marker (a.note), put after its last word.
        addNotes: function (doc, list) {
            for (var i = 0; i < list.length; i++) {
                var note = list[i], locs = note.locations || [];
                if (!note.html || !locs.length) continue;
                this.removeNote(note.id);
                var at = point(locs[locs.length - 1].end || locs[locs.length - 1].start, true);
                if (!at) continue;
                var box = document.createElement('div');
                box.innerHTML = note.html;
                var el = box.firstChild;
                noteIcon(el, el.getAttribute('data-icon'));
                at.node.parentNode.insertBefore(el, at.node.splitText(at.offset));
            }
        },
        removeNote: function (id) { each('a.note[data-noteid="' + id + '"]', function (el) { el.parentNode.removeChild(el); }); }
    };
    BiblePlus.DailyReading = {
        // The button goes after the reading's last verse (or its anchor), else at the end.
        addDailyReadingButton: function (doc, button) {
            var loc = button.location || {}, el = null;
            if (loc.endVerse) el = elementFor({verseLocation: loc.endVerse});
            else if (loc.anchor) el = content().querySelector(loc.anchor);
            var box = document.createElement('div');
            box.innerHTML = button.html;
            if (el) el.parentNode.insertBefore(box.firstChild, el.nextSibling);
            else content().appendChild(box.firstChild);
        },
        removeDailyReadingButtons: function () { each('.dailyReadingDiv', function (el) { el.parentNode.removeChild(el); }); }
    };
    BiblePlus.Fragments = {
        // Word parsings (ParsingItem): gloss, lemmas, parsing codes and definitions of each word.
        parsings: function (list) {
            for (var i = 0; i < list.length; i++) {
                var p = list[i], html = '<header>' + (p.gloss || (p.lemmas || []).join(', ')) + '</header>';
                for (var j = 0; p.parsing && j < p.parsing.length; j++)
                    html += '<p>' + (p.parsing[j].description || p.parsing[j].code) + '</p>';
                for (j = 0; p.definition && j < p.definition.length; j++)
                    html += '<div>' + (p.definition[j].title ? '<b>' + p.definition[j].title + '</b> ' : '') + (p.definition[j].content || '') + '</div>';
                var section = document.createElement('section');
                section.className = 'parsing-popup';
                section.innerHTML = html;
                content().appendChild(section);
            }
        }
    };

    return {
        resetPage: function () {
            content().innerHTML = '';
            firstBlock = lastBlock = 0;
            words = {};
            shown = '';
            fetching = null;
            atStart = atEnd = false;
            held = [];
            window.scrollTo(0, 0);
        },
        // Blocks first..last (static content: 0, 1); extras as otWebTextView._createTextExtras.
        addContent: function (first, last, html, extras) {
            var box = document.createElement('div');
            box.className = 'blocks';
            box.innerHTML = html;
            var scripts = box.getElementsByTagName('script');
            while (scripts.length) {
                var s = scripts[0];
                s.parentNode.removeChild(s);
                new Function(s.text)();
            }
            var root = content();
            gotContent = true;
            if (!firstBlock || isStatic()) {
                root.appendChild(box);
                firstBlock = first;
                lastBlock = last;
            } else if (last < firstBlock) {
                if (canPrepend) prepend(box); else held.push(box);
                firstBlock = first;
            } else {
                root.appendChild(box);
                lastBlock = Math.max(last, lastBlock);
            }
            if (extras && extras.highlights) BiblePlus.Annotations.Highlights.addHighlights(document, extras.highlights);
            if (extras && extras.notes) BiblePlus.Annotations.addNotes(document, extras.notes);
            if (extras && extras.drButton) BiblePlus.DailyReading.addDailyReadingButton(document, extras.drButton);
            if (isStatic()) return;
            send('WEB_TEXT_VIEW_LOADED_CONTENT_RANGE', {start: firstBlock, end: lastBlock});
            if (pending) goTo(pending);
            pending = null;
            reportLocation();
            later('fetch', checkFetch, 50);
        },
        doneFetchingContent: function () {
            if (fetching && !gotContent) {
                if (fetching.lastBlockId) atEnd = true;
                if (fetching.firstBlockId) atStart = true;
            }
            fetching = null;
            later('fetch', checkFetch, 50);
        },
        setCanPrepend: function (can) {
            canPrepend = can;
            while (can && held.length) prepend(held.shift());
        },
        setVerticalOffset: function (top, bottom) {
            insetTop = top;
            insetBottom = bottom;
            content().style.paddingTop = top + 'px';
            content().style.paddingBottom = bottom + 'px';
        },
        setOrientation: function (direction) { document.body.setAttribute('data-orientation', direction); },
        clearSelection: function () { window.getSelection().removeAllRanges(); },
        updateNoteIcon: function (id, icon) { each('a.note[data-noteid="' + id + '"]', function (el) { noteIcon(el, icon); }); }
    };
})();
