/*
 * Turns a WML-style markup buffer into a ScrollPanel of Widget items in one forward pass over a
 * char array. parse repeatedly calls scanNext, which sorts the next token into the state field and
 * leaves pos on it. Text runs become plain items, and opening tags go to parseTag. parseTag picks
 * a handler from the first letters of the tag name. Each handler consumes its own markup, and
 * often its content, and builds a Widget in currentItem that flushItem adds to the deck or to the
 * current section panel. Handlers share the cursor, formUrl (built while a form is read), the
 * style tables and atStart, and they call rewindToTag to hand a tag they do not own back to the
 * enclosing loop.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/** Парсер WML-документов. */
public final class WmlParser {
    private char[] source;
    /**
     * source, pos and length form the one cursor that every method reads. pos moves forward
     * everywhere except in rewindToTag, which steps it back to the nearest '<'.
     */
    private int    pos;
    private int    length;
    /**
     * baseUrl is the page URL. It is the default target for <form> and <go> when they have no
     * action or href.
     */
    private String baseUrl;
    /**
     * host and path come from UrlUtils.splitHost and are passed to every UrlUtils.resolveUrl call.
     * When splitHost returns null they keep their previous values, which are null on a new parser.
     */
    private String host;
    private String path;
    /**
     * sectionPanel is non-null only while parseSection reads the body of an <x>.
     */
    private ScrollPanel   sectionPanel;
    private ScrollPanel   deck;
    /**
     * currentItem is the widget built most recently. Some callers still call init methods on it
     * after it has been flushed, as <a> and <anchor> do after parseImage.
     */
    private Widget currentItem;
    private boolean inSection;
    /**
     * atStart is true before any content and again after each separator. While it is set,
     * emitPending(false) adds nothing.
     */
    private boolean atStart = true;
    /**
     * styles is filled only by parseStyle. Index 0 is looked up by tag name ("a", "h4"), 1 by id
     * and 2 by class. It stays null until a style body has been parsed.
     */
    private Hashtable[] styles;
    /**
     * preserveText only matters in parseStyle. When it is false the style body is skipped and
     * styles is left unchanged.
     */
    private boolean preserveText;
    /**
     * formUrl is non-null only while a <form> body is read. It holds the resolved action plus "?"
     * (get) or "*post|" (post), then "name=value" pairs joined by '&'. Example: action "s.wml",
     * method get and a text input q give "<resolved s.wml>?q=$(q)".
     */
    private String  formUrl;
    /**
     * The submit item of the current form. It gets the finished URL at </form>, because fields
     * after it still extend formUrl.
     */
    private Widget submitItem;
    /**
     * The value 1 leaves pos at the first letter of a tag name. 2 leaves pos just after "</", or
     * past the whole close tag when skipCloseTag was set. 3 leaves pos at the first non-space text
     * character. The start value 4 lets parse's loop run.
     */
    private int     state = 4; // 1=tag, 2=close, 3=text, 4=skip, 5=eof

    /** Разбор WML-документа. */
    public final ScrollPanel parse(char[] data, String url, boolean preserveText) {
        // A null buffer gives null and no panel is built.
        if (data == null) {
            return null;
        } else {
            source = data;
            length = source.length;
            baseUrl = url;
            String[] parts;
            if ((parts = UrlUtils.splitHost(url)) != null) {
                host = parts[0];
                path = parts[1];
            }

            this.preserveText = preserveText;
            deck = new ScrollPanel(Application.a.skinId);
            // Anything before the first '<' is dropped and never becomes an item.
            skipUntil(60);

            // Close tags are already consumed by scanNext(true), and skipped constructs (state 4)
            // just loop again, so only text and opening tags need handling here.
            while (state != 5) {
                scanNext(true);
                if (state == 3) {
                    parseText();
                } else if (state == 1) {
                    parseTag();
                }
            }

            deck.trimItems();
            return deck;
        }
    }

	/** Сброс накопленного item в колоду или шаблон. */
	private void flushItem() {
		// Items go to sectionPanel while an <x> body is read, otherwise to the deck. currentItem
		// is not cleared afterwards.
		if (currentItem != null && (sectionPanel != null || deck != null)) {
			if (inSection) {
				sectionPanel.addItem(currentItem);
			} else {
				deck.addItem(currentItem);
			}
			// A card anchor (kind 131) is not content, so a break may still not start the page.
			atStart = atStart && currentItem.kind == 131;
		}
	}

    /** Обработка открывающего тега. */
    private void parseTag() {
		// pos is at the first letter of the tag name, and dispatch looks only at leading
		// characters. Every matched branch returns after its handler has consumed the tag.
		// Unmatched tags break to the end, which skips the rest of the opening tag, so their
		// content is parsed as if the tag were absent.
		switch (peekChar()) {
		case 97: // 'a'
			// pos++ steps over 'a'. isNotLetter then tells <a ...> apart from longer names such as
			// <anchor>.
			pos++;
			if (isNotLetter()) {
				int headKind;
				// -1 means end of input or "<a/>", and both produce no item. 0 means "<a>" with no
				// attributes.
				if ((headKind = readTagHead()) >= 0) {
					String id = null;
					String cls = null;
					String href = null;
					boolean mixed = false;
					if (headKind > 0) {
						for (; peekChar() != -1; skipSpace()) {
							if (peekChar() == 62) {
								pos++;
								break;
							}
							if (peekChar() == 47) {
								pos++;
								skipSpace();
								pos++;
								return;
							}
							// Attributes are told apart by their first letters only: 'i' (id),
							// "name" (also stored as id), 'c' (class), 'h' (href, resolved against
							// host and path) and "mix".
							if (peekChar() == 105) {
								id = readAttrValue();
							} else if (peekChar() == 110 && peekAhead(1) == 97 && peekAhead(2) == 109 && peekAhead(3) == 101) {
								id = readAttrValue();
							} else if (peekChar() == 99) {
								cls = readAttrValue();
							} else if (peekChar() == 104) {
								href = UrlUtils.resolveUrl(readAttrValue(), host, path);
							} else if (peekChar() == 109 && peekAhead(1) == 105 && peekAhead(2) == 120) {
								mixed = "true".equals(readAttrValue());
							} else {
								skipAttribute();
							}
						}
					}
					// Styles are applied in order tag, then class, then id, and each later match
					// overrides, so an id style wins.
					ItemStyle style = null;
					if (styles != null) {
						if (styles[0] != null && styles[0].get("a") != null) {
							style = (ItemStyle) styles[0].get("a");
						}
						if (cls != null && styles[2] != null && styles[2].get(cls) != null) {
							style = (ItemStyle) styles[2].get(cls);
						}
						if (id != null && styles[1] != null && styles[1].get(id) != null) {
							style = (ItemStyle) styles[1].get(id);
						}
					}
					// Only the first content token counts. Text becomes the link. A tag starting
					// with 'i' is read as an image link. Any other tag is rewound so the main loop
					// reads it, and the link is dropped. A close tag, already consumed, ends the
					// element with no item.
					while (state != 5) {
						scanNext(true);
						if (state == 3) {
							String text;
							if ((text = readUntil(60, false)) != null && text.length() > 0) {
								currentItem = new Widget(href, null, null, BrowserScreen.imageHolder);
								if (mixed) {
									if (id != null) {
										currentItem.name = id;
									}
									currentItem.initLinkItem(text, style);
								} else {
									if (id != null) {
										currentItem.name = id;
									}
									currentItem.initLink(text, style);
								}
								flushItem();
								return;
							}
							break;
						}
						if (state == 1) {
							if (peekChar() == 105) {
								parseImage();
								// initImageLink attaches href to currentItem, which parseImage
								// replaces only when the <img> has attributes.
								currentItem.initImageLink(href, style);
								return;
							}
							rewindToTag(60);
							break;
						}
						if (state == 2) {
							break;
						}
					}
					return;
				}
				return;
			} else if (peekChar() == 110 && peekAhead(1) == 99 && peekAhead(2) == 104 && peekAhead(3) == 111 && peekAhead(4) == 114) {
				// The anchor's own attributes are skipped, and its target comes from an action
				// child instead.
				skipAttributes();
				String id = null;
				String label = "";
				String title = null;
				// inputMode becomes 1 after the first <img>. Later images are not treated as the
				// anchor's image.
				int inputMode = 0;
				// scanNext(false) leaves close tags unconsumed so their names can be checked
				// below.
				while (state != 5) {
					scanNext(false);
					if (state == 3) {
						label = label + readUntil(60, false);
						continue;
					}
					if (state == 1) {
						if (inputMode == 0 && peekChar() == 105 && peekAhead(1) == 109 && peekAhead(2) == 103) {
							parseImage();
							inputMode = 1;
							continue;
						}
						if (peekChar() == 47) {
							pos++;
							skipSpace();
							pos++;
							return;
						}
						if (peekChar() == 105 && peekAhead(1) == 100) {
							id = readAttrValue();
							continue;
						}
						// go, refresh, prev (checked by the 'v' at offset 3) and noop ('n') yield
						// the target through resolveActionUrl. A later action replaces an earlier
						// one.
						if (peekChar() == 103 || peekChar() == 114 || peekChar() == 112 && peekAhead(3) == 118 ||
							peekChar() == 110) {
							title = resolveActionUrl();
							continue;
						}
						// Any other opening tag is rewound and ends the anchor early. Its
						// </anchor> is then skipped later by the main loop.
						rewindToTag(60);
						break;
					}
					if (state != 2) {
						continue;
					}
					// Only a close tag starting with "an" ends the anchor. Others, such as </go>,
					// are stepped over.
					if (peekChar() != 97 || peekAhead(1) != 110) {
						skipToTagEnd();
						continue;
					}
					skipToTagEnd();
					break;
				}
				// When an image was read, the image widget parseImage already flushed becomes the
				// link and the text label is ignored.
				if (inputMode != 0) {
					currentItem.initImageLink(title, null);
					return;
				}
				// Text runs were concatenated with no separator between them. An anchor with
				// neither text nor an image adds nothing.
				if (label != null && !label.equals("")) {
					currentItem = new Widget(title, null, null, BrowserScreen.imageHolder);
					if (id != null) {
						currentItem.name = id;
					}
					currentItem.initLink(label, null);
					flushItem();
				}
				return;
			}
			break;
		case 98: // 'b'
			pos++;
			if (peekChar() == 114) {
				pos++;
				if (isNotLetter()) {
					parseEmptyTag();
					return;
				}
			}
			break;
		case 100: // 'd'
			pos++;
			// <div> adds a separator, unless emitPending suppresses it, and then breaks so the
			// fallback skips the tag. Its content is parsed normally.
			if (peekChar() == 105 && peekAhead(1) == 118) {
				emitPending(false);
			} else if (peekChar() == 111) {
				pos++;
				if (isNotLetter()) {
					parseDo();
					return;
				}
			} else {
				if (peekChar() != 97 || peekAhead(1) != 116 || peekAhead(2) != 111 || peekAhead(3) != 117) {
					break;
				}
				// pos += 5 steps over "atou" and one more character, so the letter tested next is
				// the second one after "datou".
				pos += 5;
				if (peekChar() == 105) {
					skipUntil(62);
					pos++;
					AnimatedImage icon = null;
					try {
						// If the resource cannot be loaded, icon stays null and the field is still
						// created.
						icon = new AnimatedImage("/input.png");
					} catch (Exception ex) {
					}
					currentItem = new Widget("input", null, null, BrowserScreen.imageHolder);
					currentItem.initInput(icon, null, "Нажмите, для ввода URL", null);
					// The width is 300 times the width of the glyph '正', the same unit parseInput
					// uses for its size attribute.
					currentItem.setSize(300 * BrowserScreen.currentFont.charWidth('正'), -1);
					flushItem();
					return;
				}
				if (peekChar() == 115) {
					skipUntil(62);
					pos++;
					AnimatedImage icon = null;
					try {
						icon = new AnimatedImage("/search.png");
					} catch (Exception ex) {
					}
					currentItem = new Widget("search", null, null, BrowserScreen.imageHolder);
					currentItem.initInput(icon, null, "Нажмите, для ввода поиска", null);
					currentItem.setSize(300 * BrowserScreen.currentFont.charWidth('正'), -1);
					flushItem();
					return;
				}
				if (peekChar() == 110) {
					// This variant only sets deck.active to false and emits nothing.
					deck.active = false;
					skipUntil(62);
					pos++;
					return;
				}
			}
			break;
		case 104: // 'h'
			pos++;
			// Only "h4" is recognised. Other headings fall to the fallback skip and their text
			// becomes plain items.
			if (peekChar() == 52) {
				parseHeading();
				return;
			}
			break;
		case 102: // 'f'
			pos++;
			if (peekChar() == 111 && peekAhead(1) == 114 && peekAhead(2) == 109) {
				parseForm();
				return;
			}
			break;
		case 105: // 'i'
			pos++;
			if (peekChar() == 109 && peekAhead(1) == 103) {
				parseImage();
				return;
			}
			if (peekChar() == 110 && peekAhead(1) == 112 && peekAhead(2) == 117 && peekAhead(3) == 116) {
				parseInput();
				return;
			}
			break;
		case 99: // 'c'
			// 'c' and 'o' are not stepped over with pos++, so the peekAhead offsets count from the
			// tag's first letter. The handler's skipName then steps over the whole name.
			if (peekAhead(1) == 97 && peekAhead(2) == 114 && peekAhead(3) == 100) {
				parseCard();
				return;
			}
			break;
		case 115: // 's'
			pos++;
			if (peekChar() == 116 && peekAhead(1) == 121 && peekAhead(2) == 108 && peekAhead(3) == 101) {
				parseStyle();
				System.gc();
				return;
			}
			if (peekChar() == 101 && peekAhead(1) == 108 && peekAhead(2) == 101 && peekAhead(3) == 99 && peekAhead(4) == 116) {
				parseSelect();
				return;
			}
			if (peekChar() == 99 && peekAhead(1) == 114 && peekAhead(2) == 105 && peekAhead(3) == 112 && peekAhead(4) == 116) {
				// Script content is discarded. The loop jumps from '<' to '<' until one is
				// followed, after spaces, by '/', and then skips to that tag's '>'. The first "</"
				// ends the script whatever its name.
				do {
					skipUntil(60);
					if (peekChar() == -1) {
						break;
					}
					pos++;
					skipSpace();
				} while (peekChar() != 47);
				skipUntil(62);
				pos++;
				return;
			}
			if (peekChar() == 112 && peekAhead(1) == 114 && peekAhead(2) == 101 && peekAhead(3) == 97 && peekAhead(4) == 100) {
				parseFieldTag();
				return;
			}
			if (peekChar() == 112 && peekAhead(1) == 97 && peekAhead(2) == 110) {
				parseAnchor();
				return;
			}
			break;
		case 111: // 'o'
			if (peekChar() == 111 && peekAhead(1) == 110 && peekAhead(2) == 101 && peekAhead(3) == 118 && peekAhead(4) == 101 && peekAhead(5) == 110 && peekAhead(6) == 116) {
				parseOnEvent();
				return;
			}
			break;
		case 120: // 'x'
			pos++;
			if (isNotLetter()) {
				parseSection();
				return;
			}
			break;
		case 116: // 't'
			pos++;
			if (peekChar() == 105 && peekAhead(1) == 116 && peekAhead(2) == 108 && peekAhead(3) == 101) {
				parseTitle();
				return;
			}
			if (peekChar() == 97 && peekAhead(1) == 98 && peekAhead(2) == 108 && peekAhead(3) == 101) {
				parseEmptyTag();
				return;
			}
			if (peekChar() == 105 && peekAhead(1) == 109 && peekAhead(2) == 101 && peekAhead(3) == 114) {
				parseTimer();
				return;
			}
			break;
		case 112: // 'p'
			pos++;
			if (isNotLetter()) {
				// The tag is skipped before the separator is added, so a paragraph's content
				// starts after a break. </p> adds nothing.
				skipUntil(62);
				pos++;
				emitPending(false);
				return;
			}
			break;
		}
        // Fallback: skip to and past the '>' of this opening tag.
        skipUntil(62);
        pos++;
    }

    /** Разбор текстового блока. */
    private void parseText() {
        String text;
        // readUntil with decode false collapses whitespace runs and trims both ends. Example: "
        // Hello \n  world " becomes "Hello world".
        if ((text = readUntil(60, false)) != null && text.length() > 0) {
            currentItem = new Widget(null, null, null, BrowserScreen.imageHolder);
            currentItem.initPlain(text, null);
            flushItem();
        }
    }

    /** Разбор <spread>. */
    private void parseFieldTag() {
        int headKind;
        if ((headKind = readTagHead()) < 0) {
            return;
        }

        String id = null;
        if (headKind > 0) {
            for(; peekChar() != -1; skipSpace()) {
                if (peekChar() == 62) {
                    pos++;
                    break;
                }
                if (peekChar() == 47) {
                    pos++;
                    skipSpace();
                    pos++;
                    return;
                }
                if (peekChar() == 105) {
                    id = readAttrValue();
                } else {
                    skipAttribute();
                }
            }
        }

        // Only an id style applies here, with no tag or class lookup, and the item is built with
        // initPlainItem.
        ItemStyle style = null;
        if (styles != null && id != null && styles[1] != null && styles[1].get(id) != null) {
            style = (ItemStyle)styles[1].get(id);
        }

        String text;
        // Only the first text run is used. skipUntil then consumes the next tag up to its '>',
        // normally </spread>, so markup nested inside is not parsed.
        if ((text = readUntil(60, false)) != null && text.length() > 0) {
            currentItem = new Widget(null, null, null, BrowserScreen.imageHolder);
            if (id != null) {
                currentItem.name = id;
            }
            currentItem.initPlainItem(text, style);
            flushItem();
        }
        skipUntil(62);
        pos++;
    }

    /** Разбор <span>. */
    private void parseAnchor() {
        int headKind;
        if ((headKind = readTagHead()) < 0) {
            return;
        }

        String id = null;
        if (headKind > 0) {
            for(; peekChar() != -1; skipSpace()) {
                if (peekChar() == 62) {
                    pos++;
                    break;
                }
                if (peekChar() == 47) {
                    pos++;
                    skipSpace();
                    pos++;
                    return;
                }
                if (peekChar() == 105) {
                    id = readAttrValue();
                } else {
                    skipAttribute();
                }
            }
        }

        // Same flow as parseFieldTag, but the item is built with initPlain.
        ItemStyle style = null;
        if (styles != null && id != null && styles[1] != null && styles[1].get(id) != null) {
            style = (ItemStyle)styles[1].get(id);
        }

        String text;
        if ((text = readUntil(60, false)) != null && text.length() > 0) {
            currentItem = new Widget(null, null, null, BrowserScreen.imageHolder);
            if (id != null) {
                currentItem.name = id;
            }
            currentItem.initPlain(text, style);
            flushItem();
        }
        skipUntil(62);
        pos++;
    }

    /** Разбор <title>. */
    private void parseTitle() {
        int headKind;
        if ((headKind = readTagHead()) < 0) {
            return;
        }

        // Looks for the first text run, which becomes deck.label and never becomes an item. A
        // close tag is stepped over and the search goes on, so "<title></title>Hi" labels the deck
        // "Hi". An opening tag is rewound for the main loop.
        do {
            if (state == 5) {
                return;
            }

            scanNext(true);
            if (state == 3) {
                deck.label = readUntil(60, false);
                return;
            }
        } while(state != 1);

        rewindToTag(60);
    }

	/** Разбор тега <x>: вложенная карточка со своим содержимым. */
	private void parseSection() {
		int headKind;
		if ((headKind = readTagHead()) < 0) {
			return;
		}
		// A separator is added before the section, subject to emitPending's rules.
		emitPending(false);
		String id = null;
		String title = null;
		String src = null;
		int inputMode = 0;
		if (headKind > 0) {
			// Attributes: 't' title, 'i' id, 's' source URL (resolved), and "ba", whose value
			// "true" selects the second item form below.
			for (; peekChar() != -1; skipSpace()) {
				if (peekChar() == 62) {
					pos++;
					break;
				}
				if (peekChar() == 116) {
					title = readAttrValue();
				} else if (peekChar() == 105) {
					id = readAttrValue();
				} else if (peekChar() == 115) {
					src = UrlUtils.resolveUrl(readAttrValue(), host, path);
				} else if (peekChar() == 98 && peekAhead(1) == 97) {
					inputMode = "true".equals(readAttrValue()) ? 1 : 0;
				} else {
					skipAttribute();
				}
			}
		}
		ItemStyle style = null;
		if (styles != null) {
			if (id != null && styles[1] != null && styles[1].get(id) != null) {
				style = (ItemStyle) styles[1].get(id);
			}
			// The default title is set only when a style table exists.
			if (title == null || title.equals("")) {
				title = "Неизв. название";
			}
		}
		sectionPanel = new ScrollPanel(Application.a.skinId);
		// While inSection is set, every flushed item goes to sectionPanel, including separators
		// from emitPending. emitPending still checks deck.items for its suppression rule.
		inSection = true;
		while (state != 5) {
			scanNext(false);
			if (state == 3) {
				parseText();
				continue;
			}
			if (state == 1) {
				// An <x> inside the body is not nested. It ends this section and is rewound so the
				// outer loop reads it as the next section.
				if (peekChar() == 120) {
					rewindToTag(60);
					break;
				}
				parseTag();
				continue;
			}
			// Close tags are not consumed by scanNext(false). </x> ends the body, and any other
			// close tag is skipped.
			if (state == 2) {
				skipSpace();
				if (peekChar() == 120) {
					skipUntil(62);
					pos++;
					break;
				}
				skipUntil(62);
				pos++;
			}
		}
		sectionPanel.trimItems();
		// inSection must be false before flushItem below. Otherwise the item would go to
		// sectionPanel, which is null by then.
		inSection = false;
		currentItem = new Widget(null, null, src, BrowserScreen.imageHolder);
		// With inputMode 0 the section is shown by a title item that uses the id style. With 1 the
		// item uses initSection, and the id style becomes the nested panel's background.
		if (inputMode == 0) {
			if (id != null) {
				currentItem.name = id;
			}
			currentItem.initSectionTitle((Image) null, title, style);
		} else {
			if (id != null) {
				currentItem.name = id;
			}
			currentItem.initSection(null, null, null);
			sectionPanel.background = style;
		}
		// The item's nestedPanel is the nested card that was just built.
		currentItem.nestedPanel = sectionPanel;
		sectionPanel = null;
		flushItem();
	}

	/** Разбор <form>. */
	private void parseForm() {
		int headKind;
		// A <form> with no attributes, or a self-closing one, is ignored here. Its content is then
		// parsed by the main loop with formUrl null, so inputs are not added to any URL.
		if ((headKind = readTagHead()) <= 0) {
			return;
		}
		emitPending(false);
		String action = null;
		String method = null;
		for (; peekChar() != -1; skipSpace()) {
			if (peekChar() == 62) {
				pos++;
				break;
			}
			if (peekChar() == 47) {
				pos++;
				skipSpace();
				pos++;
				return;
			}
			// id is read only to step over it.
			if (peekChar() == 105 && peekAhead(1) == 100) {
				readAttrValue();
			} else if (peekChar() == 97 && peekAhead(1) == 99 && peekAhead(2) == 116) {
				action = readAttrValue();
			} else if (peekChar() == 109) {
				method = readAttrValue();
			} else {
				skipAttribute();
			}
		}
		if (action == null) {
			action = baseUrl;
		}
		if (method == null) {
			method = "post";
		}
		formUrl = UrlUtils.resolveUrl(action, host, path);
		// Only the method's first letter is tested. "g..." adds '?' unless the action already has
		// one, so "s.wml?x=1" stays as it is and the first field is joined with '&'. "p..." adds
		// "*post|". Any other method adds nothing.
		if (method.startsWith("g")) {
			if (formUrl.indexOf(63) < 0) {
				formUrl = formUrl + "?";
			}
		} else if (method.startsWith("p")) {
			formUrl = formUrl.concat("*post|");
		}
		while (state != 5) {
			scanNext(false);
			if (state == 3) {
				parseText();
				continue;
			}
			if (state == 1) {
				if (peekChar() == 105 && peekAhead(1) == 110 && peekAhead(2) == 112 && peekAhead(3) == 117 && peekAhead(4) == 116) {
					parseInput();
					continue;
				} else if (peekChar() == 116 && peekAhead(1) == 101 && peekAhead(2) == 120 && peekAhead(3) == 116 && peekAhead(4) == 97 && peekAhead(5) == 114 && peekAhead(6) == 101 && peekAhead(7) == 97) {
					// This branch falls through to the skip at the bottom of the loop, which
					// consumes the </textarea> that parseTextarea left after reading its text.
					parseTextarea();
				} else {
					parseTag();
					continue;
				}
			} else {
				// Text and opening tags are handled above. Skipped constructs loop, and close tags
				// other than </form> are stepped over below.
				if (state != 2) {
					continue;
				}
				skipSpace();
				if (peekChar() == 102 && peekAhead(1) == 111 && peekAhead(2) == 114 && peekAhead(3) == 109) {
					skipUntil(62);
					pos++;
					break;
				}
			}
			skipUntil(62);
			pos++;
		}
		if (submitItem != null) {
			// Only the last submit input is held in submitItem. Earlier ones keep the URL as it
			// was when they were created.
			submitItem.text = formUrl;
			submitItem = null;
		}
		formUrl = null;
	}

	/** Разбор <input>. */
	private void parseInput() {
		String id = null;
		String name = null;
		// Width in units of the glyph '正'. An unparsable size keeps 50.
		int size = 50;
		String value = null;
		String type = null;
		String src = null;
		int headKind;
		// An input with no attributes, or a self-closing one, produces nothing.
		if ((headKind = readTagHead()) <= 0) {
			return;
		}
		while (peekChar() != -1) {
			if (peekChar() == 62) {
				pos++;
				break;
			}
			if (peekChar() == 47) {
				pos++;
				skipSpace();
				pos++;
				break;
			}
			if (peekChar() == 105 && peekAhead(1) == 100) {
				id = readAttrValue();
			} else if (peekChar() == 118) {
				value = readAttrValue();
			} else if (peekChar() == 110) {
				name = readAttrValue();
			} else if (peekChar() == 115 && peekAhead(1) == 114 && peekAhead(2) == 99) {
				src = UrlUtils.resolveUrl(readAttrValue(), host, path);
			} else if (peekChar() == 115 && peekAhead(1) == 105) {
				String sizeText;
				if ((sizeText = readAttrValue()) != null) {
					try {
						size = Integer.parseInt(sizeText);
					} catch (Exception ex) {
					}
				}
			} else if (peekChar() == 116 && peekAhead(1) == 121) {
				// These types are compared exactly. They skip the rest of the tag and produce
				// nothing, so no widget is built and formUrl is not changed.
				if ((type = readAttrValue()).equals("file") || type.equals("checkbox") || type.equals("radio") || type.equals("button") || type.equals("image") || type.equals("reset")) {
					skipUntil(62);
					pos++;
					return;
				}
			} else {
				skipAttribute();
			}
			skipSpace();
		}
		if (name == null) {
			name = "";
		}
		if (value == null) {
			value = "";
		}
		if (type == null) {
			type = "text";
		}
		if (formUrl != null) {
			// Branch on the type's first letter. 't' and 'p' (text, password) append
			// "name=$(name)" and still get a widget. 'h' (hidden) appends the literal value and
			// gets no widget. 's' becomes a submit button. Any other type only gets a widget.
			// Example: hidden a=1 then text q on "s.wml?" give "s.wml?a=1&q=$(q)".
			if (!type.startsWith("t") && !type.startsWith("p")) {
				if (type.startsWith("h")) {
					if (formUrl.endsWith("?") || formUrl.endsWith("|")) {
						formUrl = formUrl.concat(name).concat("=").concat(value);
						return;
					}
					formUrl = formUrl.concat("&").concat(name).concat("=").concat(value);
					return;
				}
				if (type.startsWith("s")) {
					String url = formUrl;
					// The button takes formUrl as it stands now. parseForm later sets its text to
					// the finished URL.
					currentItem = new Widget(url, null, null, BrowserScreen.imageHolder);
					if (id != null) {
						currentItem.name = id;
					}
					currentItem.initButton(value, null);
					submitItem = currentItem;
					flushItem();
					return;
				}
			} else if (!formUrl.endsWith("?") && !formUrl.endsWith("|")) {
				formUrl = formUrl.concat("&").concat(name).concat("=").concat("$(").concat(name).concat(")");
			} else {
				formUrl = formUrl.concat(name).concat("=").concat("$(").concat(name).concat(")");
			}
		}
		// tag holds the initial value. The width is size times the width of '正', so the default is
		// 50 such units.
		currentItem = new Widget(name, type, src, BrowserScreen.imageHolder);
		currentItem.tag = value;
		if (id != null) {
			currentItem.name = id;
		}
		currentItem.initInput(null, null, value, null);
		currentItem.setSize(size * BrowserScreen.currentFont.charWidth('正'), -1);
		flushItem();
	}

	/** Разбор <textarea>. */
	private void parseTextarea() {
		String id = null;
		String name = null;
		int cols = 0;
		int rows = 0;
		int headKind;
		// Precondition: this is called only from parseForm, so formUrl is not null.
		if ((headKind = readTagHead()) <= 0) {
			return;
		}
		while (peekChar() != -1) {
			if (peekChar() == 62) {
				pos++;
				break;
			}
			if (peekChar() == 47) {
				pos++;
				skipSpace();
				pos++;
				break;
			}
			if (peekChar() == 105 && peekAhead(1) == 100) {
				id = readAttrValue();
			} else if (peekChar() == 110) {
				name = readAttrValue();
			} else if (peekChar() == 99) {
				try {
					cols = Integer.parseInt(readAttrValue());
				} catch (Exception ex) {}
				// cols is clamped to at least 2, and rows to at least 1, only when the attribute
				// is present.
				if (cols < 2) {
					cols = 2;
				}
			} else if (peekChar() == 114) {
				try {
					rows = Integer.parseInt(readAttrValue());
				} catch (Exception ex) {}
				if (rows < 1) {
					rows = 1;
				}
			} else {
				skipAttribute();
			}
			skipSpace();
		}
		if (name == null) {
			name = "";
		}
		String value;
		// The body up to the next '<' becomes the initial value, with whitespace collapsed as in
		// ordinary text.
		if ((value = readUntil(60, false)) == null) {
			value = "";
		}
		// The field is added as a "$(name)" reference, joined with '&' unless it is the first
		// field.
		if (formUrl.endsWith("?") || formUrl.endsWith("|")) {
			formUrl = formUrl + name + "=" + "$(" + name + ")";
		} else {
			formUrl = formUrl.concat("&").concat(name).concat("=").concat("$(").concat(name).concat(")");
		}
		currentItem = new Widget(name, null, null, BrowserScreen.imageHolder);
		currentItem.tag = value;
		if (id != null) {
			currentItem.name = id;
		}
		currentItem.initTextArea(value, null);
		// The height is rows times the font height. The width is left to the widget (-1).
		currentItem.setSize(-1, rows * BrowserScreen.currentFont.getHeight());
		flushItem();
	}

	/** Разбор <style>. */
	private void parseStyle() {
		// Steps past the '>' of the <style ...> head. Its attributes are ignored.
		skipUntil(62);
		pos++;
		skipSpace();
		if (!preserveText) {
			// Discard path: the body ends at the first '<' followed by '/', and that close tag is
			// consumed.
			while (peekChar() != -1) {
				skipUntil(60);
				pos++;
				while (peekChar() != -1) {
					if (peekChar() == 47) {
						skipUntil(62);
						pos++;
						return;
					}
					skipUntil(60);
					pos++;
				}
			}
		} else {
			// Keep path: the pieces between '<' characters are joined back with '<' until a "</"
			// is reached. Because readUntil(…, false) reads them, whitespace runs collapse and
			// entities are decoded before ResourceParser sees the text.
			StringBuffer buffer = new StringBuffer();
			while (peekChar() != -1) {
				String text;
				if ((text = readUntil(60, false)) == null) {
					text = "";
				}
				buffer.append(text);
				pos++;
				skipSpace();
				if (peekChar() == 47) {
					break;
				}
				buffer.append('<');
			}
			skipUntil(62);
			pos++;
			char[] cs = null;
			// An empty body leaves styles unchanged.
			if (buffer.length() > 0) {
				cs = buffer.toString().toCharArray();
			}
			if (cs == null) {
				return;
			}
			// The new tables replace any from an earlier <style>.
			styles = new ResourceParser().parse(cs, host, path);
		}
	}

	/** Разбор заголовка <h4>. */
	private void parseHeading() {
		int headKind;
		if ((headKind = readTagHead()) < 0) {
			return;
		}
		String id = null;
		String cls = null;
		String src = null;
		if (headKind > 0) {
			for (; peekChar() != -1; skipSpace()) {
				if (peekChar() == 62) {
					pos++;
					break;
				}
				if (peekChar() == 47) {
					pos++;
					skipSpace();
					pos++;
					return;
				}
				if (peekChar() == 105) {
					id = readAttrValue();
				} else if (peekChar() == 99) {
					cls = readAttrValue();
				} else if (peekChar() == 115 && peekAhead(1) == 114) {
					src = UrlUtils.resolveUrl(readAttrValue(), host, path);
				} else {
					skipAttribute();
				}
			}
		}
		// Same tag, class, id precedence as for <a>, with the tag key "h4".
		ItemStyle style = null;
		if (styles != null) {
			if (styles[0] != null && styles[0].get("h4") != null) {
				style = (ItemStyle)styles[0].get("h4");
			}
			if (cls != null && styles[2] != null && styles[2].get(cls) != null) {
				style = (ItemStyle)styles[2].get(cls);
			}
			if (id != null && styles[1] != null && styles[1].get(id) != null) {
				style = (ItemStyle)styles[1].get(id);
			}
		}
		// The first text run becomes a title item that carries the src URL. An opening tag is
		// rewound, and a close tag ends the heading with no item.
		while (state != 5) {
			scanNext(true);
			if (state == 3) {
				String text;
				if ((text = readUntil(60, false)) != null && text.length() > 0) {
					currentItem = new Widget(null, null, src, BrowserScreen.imageHolder);
					if (id != null) {
						currentItem.name = id;
					}
					currentItem.initTitle(text, style);
					flushItem();
				}
				return;
			}
			if (state == 1) {
				rewindToTag(60);
				return;
			}
			if (state == 2) {
				return;
			}
		}
	}

	/** Разбор <img>. */
	private void parseImage() {
		int headKind;
		// An <img> with no attributes, or a self-closing one, produces no item and leaves
		// currentItem unchanged.
		if ((headKind = readTagHead()) <= 0) {
			return;
		}
		String id = null;
		String src = null;
		String alt = null;
		while (peekChar() != -1) {
			if (peekChar() == 62) {
				pos++;
				break;
			}
			if (peekChar() == 47) {
				pos++;
				skipSpace();
				pos++;
				break;
			}
			// Attributes: "id", 's' (src, resolved) and 'a' (alt).
			if (peekChar() == 105 && peekAhead(1) == 100) {
				id = readAttrValue();
			} else if (peekChar() == 115) {
				src = UrlUtils.resolveUrl(readAttrValue(), host, path);
			} else if (peekChar() == 97) {
				alt = readAttrValue();
			} else {
				skipAttribute();
			}
			skipSpace();
		}
		currentItem = new Widget(null, null, src, BrowserScreen.imageHolder);
		if (id != null) {
			currentItem.name = id;
		}
		if (alt == "") {
			alt = null;
		}
		// The image source travels in the constructor. initImage gets no image object and no
		// style, only the alt text.
		currentItem.initImage((AnimatedImage)null, alt, (ItemStyle)null);
		flushItem();
	}

	/** Переход к следующему тегу или тексту. */
	private void scanNext(boolean skipCloseTag) {
		// Every branch returns, so the do-while body runs once. State 4 makes the caller's loop
		// call again.
		do {
			skipSpace();
			switch (peekChar()) {
				case -1:
					state = 5;
					return;
				case 60:
					pos++;
					skipSpace();
					switch (peekChar()) {
						case -1:
							state = 5;
							break;
						case 33:
							pos++;
							switch (peekChar()) {
								// "<!--": pos++ and ++pos step over the two dashes. The comment
								// ends at a run of two or more '-' followed by '>', so "--->" also
								// closes it.
								case 45:
									pos++;
									++pos;
									while (peekChar() != -1) {
										skipUntil(45);
										int count;
										for (count = 0; peekChar() == 45; ++pos) {
											++count;
										}

										if (count >= 2 && peekChar() == 62) {
											++pos;
											break;
										}
									}

									state = 4;
									return;
								// "<![" such as CDATA: the content is discarded up to a run of two
								// or more ']' followed by '>'.
								case 91:
									int count;
									do {
										if (peekChar() == -1) {
											break;
										}

										if (peekChar() == 93) {
											for (count = 0; peekChar() == 93; ++count) {
												++pos;
											}

											if (count >= 2 && peekChar() == 62) {
												++pos;
												break;
											}
										}

										++pos;
									} while (true);

									state = 4;
									return;
								default:
									// Other "<!" forms, such as a DOCTYPE, are skipped to the next
									// '>'.
									skipUntil(62);
									++pos;
									state = 4;
									return;
							}
						case 47:
							++pos;
							skipSpace();
							// With skipCloseTag false the caller still sees the close tag's name
							// at pos and must skip it itself.
							if (skipCloseTag) {
								skipToTagEnd();
							}

							state = 2;
							return;
						case 63:
							// "<?...?>": skips to the next '?' and then to the '>' after it.
							++pos;
							skipUntil(63);
							skipUntil(62);
							++pos;
							state = 4;
							return;
						default:
							break;
					}
					// An opening tag leaves pos at the first character of its name.
					state = 1;
					return;
				default:
					state = 3;
					return;
			}
		} while (state == 4);

	}

	/** Разбор <br> и <table>: перенос строки. */
	private void parseEmptyTag() {
		skipAttributes();
		// force is true, so every <br> and <table> adds a separator even right after another one.
		emitPending(true);
	}

	/** Формирование URL действия (<go>, <prev>, <refresh>, <noop>). */
	private String resolveActionUrl() {
		Object unused = null;
		String url;
		switch (peekChar()) {
		case 110:
			// For noop, skipName stops at '/', and the two pos++ step over "/>". The case then
			// falls into default.
			skipName();
			pos++;
			skipSpace();
			pos++;
		default:
			url = "datou://no";
			break;
		case 114:
			skipName();
			skipSpace();
			boolean selfClosing;
			if (selfClosing = peekChar() == 47) {
				pos++;
				skipSpace();
			}
			pos++;
			if (selfClosing) {
				url = "datou://refresh";
			} else {
				// Children of a non-empty <refresh> are read only to consume them. Their result is
				// dropped.
				parsePostfields();
				url = "datou://refresh";
			}
			break;
		case 112:
			skipName();
			skipSpace();
			if (selfClosing = peekChar() == 47) {
				pos++;
				skipSpace();
			}
			pos++;
			if (selfClosing) {
				url = "datou://prev";
			} else {
				url = "datou://prev";
				// prev keeps its postfields and setvars after the scheme.
				url = url + parsePostfields();
			}
			break;
		case 103:
			skipName();
			skipSpace();
			selfClosing = false;
			String host = null;
			String method = null;

			while (peekChar() != -1) {
				if (peekChar() == 104) {
					// The local host holds the target and shadows the field, which is reached
					// through this.host.
					host = UrlUtils.resolveUrl(readAttrValue(), this.host, path);
				} else if (peekChar() == 109) {
					method = readAttrValue().toLowerCase();
				} else {
					if (peekChar() == 62) {
						++pos;
						break;
					}

					if (peekChar() == 47) {
						selfClosing = true;
						++pos;
						skipSpace();
						++pos;
						break;
					}

					skipAttribute();
				}

				skipSpace();
			}

			if (host == null) {
				// A <go> without href targets the page itself.
				host = baseUrl;
			}

			if (method != null && method.equals("post")) {
				method = "post";
			}

			if (selfClosing) {
				// The result is target, '*', method and then any postfields. Example: href
				// "b.wml", method "POST" and a postfield x=1 give "<resolved b.wml>*post|x=1".
				url = host + "*" + method;
			} else {
				url = host + "*" + method + parsePostfields();
			}
		}

		return url;
	}

	/** Разбор <postfield> и <setvar> внутри действия. */
	private String parsePostfields() {
		// Postfields collect into "|n=v&..." and setvars into "^n=v&...". The trailing '&' of
		// each is dropped and the two are joined. Example: a=1 and b=2 give "|a=1&b=2".
		String postfields = null;
		String variables = null;

		// Reads child tags of an action until text, a close tag (consumed, normally the action's
		// own end tag), a skipped construct or the end of input.
		while (state != 5) {
			scanNext(true);
			if (state != 1) {
				break;
			}

			boolean done = false;
			switch (peekChar()) {
				case 115:
					// A <setvar> is read as a name/value pair. Any other tag starting with 's' is
					// rewound and ends the list.
					if (peekAhead(1) != 101 || peekAhead(2) != 116 || peekAhead(3) != 118 || peekAhead(4) != 97 || peekAhead(5) != 114) {
						rewindToTag(60);
						done = true;
						break;
					}
					if (variables == null) {
						variables = "^";
					}
					variables = variables + parsePostfield() + "&";
					break;
				case 112:
					if (peekAhead(1) == 111 && peekAhead(2) == 115 && peekAhead(3) == 116 && peekAhead(4) == 102 && peekAhead(5) == 105 && peekAhead(6) == 101 && peekAhead(7) == 108 && peekAhead(8) == 100) {
						if (postfields == null) {
							postfields = "|";
						}
						postfields = postfields + parsePostfield() + "&";
					}
					break;
				default:
					rewindToTag(60);
					done = true;
			}

			if (done) {
				break;
			}
		}

		// With postfield a=1 and setvar c=3 the result is "|a=1^c=3". With no children it is "".
		String result = "";
		if (postfields != null && postfields.endsWith("&")) {
			result = postfields.substring(0, postfields.length() - 1);
		}

		String variablesPart = "";
		if (variables != null && variables.endsWith("&")) {
			variablesPart = variables.substring(0, variables.length() - 1);
		}

		return result + variablesPart;
	}

	/** Разбор одного <postfield>. */
	private String parsePostfield() {
		// Serves both <postfield> and <setvar>, reading the 'n' (name) and 'v' (value) attributes.
		skipName();

		skipSpace();
		String name = null;
		String value = null;

        while (peekChar() >= 0) {
			if (peekChar() == 47) {
                pos++;
				skipSpace();
                pos++;
                break;
			}
			if (peekChar() == 62) {
				pos++;
				break;
			}
			if (peekChar() == 110) {
				name = readAttrValue();
			} else if (peekChar() == 118) {
				value = readAttrValue();
			} else {
				skipAttribute();
			}
			skipSpace();
		}

        // Missing attributes become "", so an empty <postfield/> yields "=".
        if (name == null) {
            name = "";
		}

        if (value == null) {
            value = "";
        }

        // Values containing '$' are kept verbatim. Other values go through UrlUtils.escape.
        if (value.indexOf("$") == -1) {
            value = UrlUtils.escape(value);
        }

        return name + "=" + value;
    }

    /** Разбор <do>. */
    private void parseDo() {
        int headKind;
        String label = null;
        String action = null;
        if ((headKind = readTagHead()) < 0) {
            return;
        }

        if (headKind > 0) {
            for(; peekChar() != -1; skipSpace()) {
                // Only the 'l' attribute, the label, is read. Without it the button reads "OK".
                if (peekChar() == 108) {
                    label = readAttrValue();
                } else if (peekChar() == 47) {
                    pos++;
                    skipSpace();
                    pos++;
                    return;
                } else if (peekChar() == 62) {
                    pos++;
                    break;
                } else {
                    skipAttribute();
                }
            }
        }

        if (label == null) {
            label = "OK";
        }

        // Only the first child counts. go, prev or refresh gives the action. Any other tag, noop
        // included, is rewound. Text stops the search and is left for the main loop, and close
        // tags are stepped over.
        while (state != 5) {
            scanNext(true);
            if (state == 1) {
                if (peekChar() != 103 && (peekChar() != 112 || peekAhead(3) != 118) && peekChar() != 114) {
                    rewindToTag(60);
                } else {
                    action = resolveActionUrl();
                }
                break;
            }

            if (state == 3) {
                break;
            }
        }

        // A <do> without a usable action gets the refresh target.
        if (action == null) {
            action = "datou://refresh";
        }

        // The button gets a separator on each side, subject to emitPending's rules.
        emitPending(false);
        currentItem = new Widget(action, null, null, BrowserScreen.imageHolder);
        currentItem.initButton(label, null);
        flushItem();
        emitPending(false);
    }

    /** Разбор атрибутов <card>. */
    private void parseCard() {
        int headKind;
        // A card with no attributes has nothing to read here. Card content is parsed by the main
        // loop in either case.
        if ((headKind = readTagHead()) <= 0) {
            return;
        }

        while (peekChar() != -1) {
            if (peekChar() == 105) {
                String id;
                // An empty id adds no anchor item.
                if ((id = readAttrValue()).length() > 0) {
                    String anchor = "#" + id;
                    currentItem = new Widget(anchor, null, null, BrowserScreen.imageHolder);
                    currentItem.initEmpty();
                    currentItem.name = id;
                    flushItem();
                }
            } else if (peekChar() == 116) {
                // The card title replaces deck.label. Whichever of <title> and this attribute is
                // read later wins.
                deck.label = readAttrValue();
            } else if (peekChar() == 111) {
                // ontimer / onenterforward / onenterbackward
                pos++;
                // Steps over "on". 't' gives kind 10. Otherwise "enter" is skipped, and 'f' or 'b'
                // gives kind 20 or 30. Each URL is resolved. These are the same kinds as in
                // parseOnEvent.
                pos++;
                if (peekChar() == 116) {
                    deck.addEvent(10, UrlUtils.resolveUrl(readAttrValue(), host, path));
                } else {
                    pos += 5;
                    if (peekChar() == 102) {
                        deck.addEvent(20, UrlUtils.resolveUrl(readAttrValue(), host, path));
                    } else if (peekChar() == 98) {
                        deck.addEvent(30, UrlUtils.resolveUrl(readAttrValue(), host, path));
                    } else {
                        skipAttribute();
                    }
                }
            } else {
                if (peekChar() == 47) {
                    pos++;
                    skipSpace();
                    pos++;
                    return;
                }
                if (peekChar() == 62) {
                    pos++;
                    return;
                }
                skipAttribute();
            }
            skipSpace();
        }
    }

    /** Разбор <select>. */
    private void parseSelect() {
		String[][] data = null;
		Object unused = null;
		String name = null;
		String value = null;
		int headKind;
		if ((headKind = readTagHead()) < 0) {
			return;
		}
		// Attributes: 'n' name, 'v' preselected value, and 'm', which stops the list when its
		// value starts with 't'.
		if (headKind > 0) {
			while (peekChar() != -1) {
				if (peekChar() == 47) {
					pos++;
					skipSpace();
					pos++;
					return;
				}
				if (peekChar() == 62) {
					pos++;
					break;
				}
				if (peekChar() == 110) {
					name = readAttrValue();
				} else if (peekChar() == 118) {
					value = readAttrValue();
				} else if (peekChar() == 109) {
					// In that case a fixed text item is added instead. The options are then read
					// by the main loop as ordinary tags and text.
					if (readAttrValue().startsWith("t")) {
						currentItem = new Widget(null, null, null, BrowserScreen.imageHolder);
						currentItem.initPlain("Tau Xi", null);
						flushItem();
						return;
					}
				} else {
					skipAttribute();
				}
				skipSpace();
			}
		}
		while (state != 5) {
			scanNext(true);
			if (state == 1) {
				if (peekChar() == 111) {
					// pos += 3 steps over "opt". An <optgroup> is then stepped over by five more
					// characters and its '>', so a bare "<optgroup>" is skipped whole.
					pos += 3;
					if (peekChar() == 103) {
						pos += 5;
						skipSpace();
						pos++;
						continue;
					}
					if (peekChar() == 105) {
						String optValue = null;
						String optText = "";
						String optSrc = null;
						String[] optionRow;
						int optHead;
						optionBlock:
						if ((optHead = readTagHead()) < 0) {
							optionRow = null;
						} else {
							if (optHead > 0) {
								while (peekChar() != -1) {
									// Option attributes: 'v' value and 'o' onpick target.
									if (peekChar() == 118) {
										optValue = readAttrValue();
									} else if (peekChar() == 111) {
										optSrc = readAttrValue();
									} else if (peekChar() == 47) {
										pos++;
										skipSpace();
										pos++;
										optionRow = null;
										break optionBlock;
									} else if (peekChar() == 62) {
										pos++;
										break;
									} else {
										skipAttribute();
									}
									skipSpace();
								}
							}
							// Text runs are concatenated into the option label. The next opening
							// tag is rewound, and a close tag (consumed) ends the option.
							while (state != 5) {
								scanNext(true);
								if (state == 3) {
									optText = optText + readUntil(60, false);
									continue;
								}
								if (state == 1) {
									rewindToTag(60);
									break;
								} else if (state == 2) {
									break;
								}
							}
							if (optValue == null) {
								optValue = "";
							}
							if (optText == null) {
								optText = "";
							}
							// Each row is [value, label, resolved onpick URL or null].
							if (optSrc == null) {
								optionRow = new String[3];
								optionRow[0] = optValue;
								optionRow[1] = optText;
							} else {
								optionRow = new String[]{optValue, optText, UrlUtils.resolveUrl(optSrc, host, path)};
							}
						}
						String[] row = optionRow;
						if (optionRow != null) {
							if (data == null) {
								data = new String[1][];
								data[0] = row;
							} else {
								// The array grows by one slot per option, copying the earlier rows
								// each time.
								String[][] grown = new String[data.length + 1][];
								System.arraycopy(data, 0, grown, 0, data.length);
								data = grown;
								grown[data.length - 1] = row;
							}
						}
						continue;
					}
					rewindToTag(60);
				} else {
					rewindToTag(60);
				}
			} else if (state != 3) {
				continue;
			}
			break;
		}
		// A select without a name, or without options, adds nothing.
		if (name == null || data == null) {
			return;
		}
		if (value == null) {
			value = "";
		}
		// The shown choice is the first option whose value equals the value attribute, or the
		// first option when none matches.
		int selectedIndex = -1;
		for (int idx = 0; idx < data.length; idx++) {
			if (data[idx][0].equals(value)) {
				selectedIndex = idx;
				break;
			}
		}
		if (selectedIndex < 0) {
			selectedIndex = 0;
		}
		String selValue = data[selectedIndex][0];
		String selText = data[selectedIndex][1];
		// Encoding: for each option "value*label*url*#", with "null" for a missing URL, then
		// "over". Example: (1, One) and (2, Two, u) give "1*One*null*#2*Two*u*#over".
		String selData = "";
		for (int idx = 0; idx < data.length; idx++) {
			selData = selData + data[idx][0] + "*";
			selData = selData + data[idx][1] + "*";
			if (data[idx][2] != null) {
				selData = selData + data[idx][2] + "*";
			} else {
				selData = selData + "null*";
			}
			selData = selData + "#";
		}
		selData = selData + "over";
		currentItem = new Widget(name, selData, null, BrowserScreen.imageHolder);
		currentItem.initSelect(selText, null);
		currentItem.tag = selValue;
		// The width is the pixel width of the selected label.
		currentItem.setSize(BrowserScreen.currentFont.stringWidth(selText), -1);
		flushItem();
		// Inside a form the choice is sent like the other fields.
		if (formUrl != null) {
			formUrl = formUrl + (formUrl.endsWith("?") || formUrl.endsWith("|") ? "" : "&") + name + "=$(" + name + ")";
		}
	}

	/** Разбор <timer>. */
	private void parseTimer() {
		int headKind;
		if ((headKind = readTagHead()) < 0) {
			return;
		}
		// Only the 'v' attribute is read, into deck.timerValue. A non-numeric value sets it to 0.
		if (headKind > 0) {
			for (; peekChar() != -1; skipSpace()) {
				if (peekChar() == 118) {
					try {
						deck.timerValue = Integer.parseInt(readAttrValue());
					} catch (Exception ex) {
						deck.timerValue = 0;
					}
				} else if (peekChar() == 62) {
					pos++;
					return;
				} else if (peekChar() == 47) {
					pos++;
					skipSpace();
					pos++;
					return;
				} else {
					skipAttribute();
				}
			}
		}
	}

	/** Разбор <onevent>. */
	private void parseOnEvent() {
		int type = 0;
		int headKind;
		if ((headKind = readTagHead()) < 0) {
			return;
		}
		if (headKind > 0) {
			while (peekChar() != -1) {
				if (peekChar() == 116) {
					String attrValue;
					// Matched by prefix: "ont..." gives 10, "onenterf..." gives 20, and any other
					// value gives 30. Without a type attribute, type stays 0.
					if ((attrValue = readAttrValue()).startsWith("ont")) {
						type = 10;
					} else if (attrValue.startsWith("onenterf")) {
						type = 20;
					} else {
						type = 30;
					}
				} else if (peekChar() == 62) {
					pos++;
					break;
				} else if (peekChar() == 47) {
					pos++;
					skipSpace();
					pos++;
					return;
				} else {
					skipAttribute();
				}
				skipSpace();
			}
		}
		// Each go, prev or refresh child adds one event of this type. Close tags are stepped over.
		// Text, or any other tag (rewound), ends the list.
		while (state != 5) {
			scanNext(true);
			if (state == 1) {
				if (peekChar() != 103 && (peekChar() != 112 || peekAhead(3) != 118) && peekChar() != 114) {
					rewindToTag(60);
					return;
				}
				deck.addEvent(type, resolveActionUrl());
				continue;
			}
			if (state == 3) {
				return;
			}
		}
	}

	/** Чтение и пропуск атрибутов тега. */
	private boolean skipAttributes() {
		// Consumes the name and every attribute through the tag's end. Returns true for "/>" or
		// end of input and false for '>'.
		skipName();
		skipSpace();
		if (peekChar() == 47) {
			pos++;
			skipSpace();
			pos++;
			return true;
		}
		if (peekChar() == 62) {
			pos++;
			return false;
		}
		while (peekChar() != -1) {
			if (peekChar() == 47) {
				pos++;
				skipSpace();
				pos++;
				return true;
			}
			if (peekChar() == 62) {
				pos++;
				return false;
			}
			skipAttribute();
			skipSpace();
		}
		return true;
	}

	/** Считывание головы тега. */
	private int readTagHead() {
		// Returns -1 for end of input or "/>" (consumed), 0 for '>' (consumed), and 1 when
		// attributes follow, with pos at the first one. Examples: "<img/>" gives -1, "<p>" gives 0
		// and "<a href=...>" gives 1.
		skipName();
		skipSpace();
		int next;
		if ((next = peekChar()) == -1) {
			return -1;
		}
		if (next == 47) {
			pos++;
			skipSpace();
			pos++;
			return -1;
		}
		if (next == 62) {
			pos++;
			return 0;
		}
		return 1;
	}

	/** Откат назад к символу '<'. */
	private void rewindToTag(int unused) {
		// Used after scanNext has reported a tag the caller does not handle. Stepping back to '<'
		// makes the next scanNext report the same tag to the enclosing loop.
		do {
			if (peekChar() == 60) {
				return;
			}
			pos--;
		} while (peekChar() >= 0);
	}

	/** Пропуск до конца тега '>'. */
	private void skipToTagEnd() {
		skipUntil(62);
		pos++;
	}

	/** Считывание значения атрибута. */
	private String readAttrValue() {
		// Skips to the next '=' and reads only a quoted value, with decode true. Inner whitespace
		// is kept but entities are still decoded, so "a?x=1&amp;y=2" gives "a?x=1&y=2". An
		// unquoted or empty value gives "". The final pos++ steps over the closing quote.
		String value = null;
		skipUntil(61);
		pos++;
		skipSpace();
		if (peekChar() == 34) {
			pos++;
			value = readUntil(34, true);
		} else if (peekChar() == 39) {
			pos++;
			value = readUntil(39, true);
		}
		if (value == null) {
			value = "";
		}
		pos++;
		skipSpace();
		return value;
	}

	/** Пропускает пробельные символы. */
	private void skipSpace() {
		int ch = peekChar();
		// Whitespace here means any char 0..32, plus DEL (127).
		while (ch >= 0 && ch <= 32 || ch == 127) {
			pos++;
			ch = peekChar();
		}
	}

	/** Переход до указанного символа. */
	private void skipUntil(int terminator) {
		int ch = peekChar();
		// The terminator is not consumed, so callers follow with pos++ to step over it.
		while (ch != terminator && ch != -1) {
			pos++;
			ch = peekChar();
		}
	}

	/** Считывание текста с пробелами до заданного символа. */
	private String readUntil(int terminator, boolean decode) {
		// Leading whitespace is dropped first. null is returned when the terminator, or the end of
		// input, comes right after it.
		skipSpace();
		int count = 0;
		// The pre-scan sizes the buffer and detects the empty case.
		for (int scan = pos; scan < length && source[scan] != terminator; scan++) {
			count++;
		}
		if (count == 0) {
			return null;
		}
		StringBuffer buffer = new StringBuffer(count > 0 ? count : 32);
		int ch = peekChar();
		int lastNonSpace = -1;
		while (ch != terminator && ch >= 0) {
			// '&' starts an entity. Mode -1 is "&#" (decimal), 1 is "&#x" (hex) and 0 is a named
			// entity.
			if (ch == 38) {
				pos++;
				int entityMode = 0;
				if (peekChar() == 35) {
					pos++;
					entityMode = -1;
					if (peekChar() == 120) {
						pos++;
						entityMode = 1;
					}
				}
				appendEntity(entityMode, terminator, buffer);
				lastNonSpace = buffer.length() - 1;
				ch = peekChar();
				continue;
			}
			// With decode false a run of spaces or control characters becomes one space.
			if (!decode && (ch <= 32 || ch == 127)) {
				while ((ch = peekChar()) >= 0 && (ch <= 32 || ch == 127)) {
					pos++;
				}
				buffer.append(' ');
				continue;
			}
			buffer.append((char)ch);
			pos++;
			ch = peekChar();
		}
		int end = buffer.length() - 1;
		int charCode;
		// Trailing whitespace is trimmed, but not past the last entity output, so a final &nbsp;
		// stays.
		while (end > lastNonSpace && ((charCode = buffer.charAt(end) & '\uffff') <= 32 || charCode == 127)) {
			buffer.deleteCharAt(end);
			end--;
		}
		return buffer.toString();
	}

	/** Обработка сущности вида &#..; или &...;. */
	private void appendEntity(int mode, int terminator, StringBuffer buffer) {
		int nameLength = 0;
		// The name runs up to the terminator, '=', ';' or the end of input. In "a=1&b=2" the name
		// "b" stops at '=', so "&b" is kept literally.
		while (peekChar() >= 0 && peekChar() != terminator && peekChar() != 61 && peekChar() != 59) {
			nameLength++;
			pos++;
		}
		String prefix = null;
		switch (mode) {
			case -1:
				prefix = "&#";
				break;
			case 0:
				prefix = "&";
				break;
			case 1:
				prefix = "&#x";
				break;
		}
		// A bare '&' is written back with its prefix only.
		if (nameLength < 1) {
			buffer.append(prefix);
		} else {
			String entityName = new String(source, pos - nameLength, nameLength);
			// Without a closing ';' the text is copied unchanged.
			if (peekChar() != 59) {
				buffer.append(prefix);
				buffer.append(entityName);
			} else {
				pos++;
				if (mode != 0) {
					try {
						// &#65; and &#x41; both give 'A'. The char cast cuts codes above 0xFFFF.
						// An unparsable number keeps the text, including the ';'.
						buffer.append((char)(mode > 0 ? Integer.parseInt(entityName, 16) : Integer.parseInt(entityName)));
					} catch (Exception ex) {
						buffer.append(prefix);
						buffer.append(entityName);
						buffer.append(";");
					}
				} else if (entityName.startsWith("am")) {
					buffer.append("&");
				} else if (entityName.startsWith("ap")) {
					buffer.append("'");
				} else if (entityName.startsWith("n")) {
					buffer.append(" ");
				} else if (entityName.startsWith("q")) {
					buffer.append("\"");
				} else if (entityName.startsWith("g")) {
					buffer.append(">");
				} else if (entityName.startsWith("l")) {
					buffer.append("<");
				} else {
					buffer.append(prefix);
					buffer.append(entityName);
				}
			}
		}
	}

	/** Пропускает символы идентификатора. */
	private void skipName() {
		int ch = peekChar();
		// Stops at whitespace, DEL, '/' or '>', so for "br/>" it stops before '/'.
		while (ch < 127 && ch > 32 && ch != 47 && ch != 62) {
			pos++;
			ch = peekChar();
		}
	}

	/** Возвращает текущий символ или -1. */
	private int peekChar() {
		// A char widens to 0..65535, so -1 can only mean the end of input.
		if (pos < length) {
			return source[pos];
		}
		return -1;
	}

	/** Возвращает символ со смещением. */
	private int peekAhead(int offset) {
		if (pos + offset < length) {
			return source[pos + offset];
		}
		return -1;
	}

	/** Проверка на то, что текущий символ не буква. */
	private boolean isNotLetter() {
		// Only 'a'..'z' count as letters. It confirms that short names such as "a", "br", "do",
		// "p" and "x" end here.
		if (peekChar() >= 97 && peekChar() <= 122) {
			return false;
		}
		return true;
	}

	/** Пропуск значения атрибута. */
	private void skipAttribute() {
		skipUntil(61);
		pos++;
		skipSpace();
		// An unquoted value ends at the next space (quote 32). The pos++ below steps over the
		// opening quote, or over the first character of an unquoted value.
		int quote = 32;
		if (peekChar() == 34) {
			quote = 34;
		} else if (peekChar() == 39) {
			quote = 39;
		}
		pos++;
		skipUntil(quote);
		pos++;
		skipSpace();
	}

	/** Добавление разделителя строк в колоду/шаблон, если нужно. */
	private void emitPending(boolean force) {
		// force always adds a separator. Otherwise none is added when atStart is set, or when
		// deck.items is null or holds a single entry of kind 131.
		if (!force) {
			if (atStart) {
				return;
			}
			if (deck.items == null || deck.items.length == 1 && deck.items[0] != null && deck.items[0].kind == 131) {
				return;
			}
		}
		// Example: two <p> with nothing between them give one separator, because the first sets
		// atStart.
		currentItem = new Widget(null, null, null, BrowserScreen.imageHolder);
		currentItem.initSpacer();
		flushItem();
		atStart = true;
	}
}
