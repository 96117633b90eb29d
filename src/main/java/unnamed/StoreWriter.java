/*
 * Saves application state to RMS record stores, one store for each kind of data, on a thread whose
 * constructor code picks the store. run takes the class-wide busy flag, rewrites the chosen store,
 * waits 500 ms, then releases busy, clears the owner's storeWriter reference and stops itself.
 * startSave writes history and config on the caller's thread instead. Each write deletes the old
 * store, serializes fields into a byte buffer with StreamIO, creates the store again and adds one
 * record. On failure, closeAndDelete removes the partial store.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

import javax.microedition.rms.RecordStore;

public final class StoreWriter extends StoppableThread {

	/**
	 * Selects the store in run; the no-argument constructor leaves it 0, which matches no case.
	 */
	private int code;
	/**
	 * Its storeWriter field is set to null when run ends.
	 */
	private OtherLoginScreen owner;

	/**
	 * Set while a write is in progress; run and startSave take it through takeBusy before they
	 * start.
	 */
	public static volatile boolean busy = false;

	/**
	 * Polls busy every 100 ms and sets it, holding the class lock from the check until it is set.
	 */
	static void takeBusy() {
		synchronized (StoreWriter.class) {
			// The sleep happens while the class lock is held, so a second caller waits on the lock
			// rather than polling. run releases busy without the lock, and the volatile field
			// makes that visible to the waiter.
			while (busy) {
				try {
					Thread.sleep(100);
				} catch (Throwable throwable) {
					// ignore 
				}
			}
			busy = true;
		}
	}
	
	public StoreWriter() {
	}

	public StoreWriter(OtherLoginScreen owner, int code) {
		this.code = code;
		this.owner = owner;
	}

	public final void run() {
		takeBusy();
		String name = null;
		RecordStore store = null;
		ByteArrayOutputStream output = null;
		byte[] buffer;
		// Codes are 100 user store, 200 main store, 300 cached start page, 400 key codes, 500
		// config plus history, 700 bookmarks, 800 traffic and 900 history only. Any other code
		// writes nothing but still releases busy.
		switch (code) {
		case 100:
			name = UrlUtils.storeName("us"); // User Store
			try {
				// Deleting first leaves the store holding one record after a successful write;
				// deleting a store that does not exist throws, and that is ignored.
				RecordStore.deleteRecordStore(name);
			} catch (Throwable ignored) {
			}
			try {
				output = new ByteArrayOutputStream();
				// Record layout in this order: username, password, the loginUrls array, leVersion.
				StreamIO.writeString(Application.a.username, output);
				StreamIO.writeString(Application.a.password, output);
				StreamIO.writeStringArray(Application.a.loginUrls, output);
				StreamIO.writeString(Application.a.leVersion, output);
				// The store is opened only after the data is serialized, so a serialization
				// failure leaves store null and closeAndDelete only deletes by name.
				store = RecordStore.openRecordStore(name, true, RecordStore.AUTHMODE_ANY, false);
				buffer = output.toByteArray();
				store.addRecord(buffer, 0, buffer.length);
			} catch (Throwable err) {
				// store is set to null so that finally does not close it a second time.
				closeAndDelete(store, name);
				store = null;
			} finally {
				if (store != null) {
					try {
						store.closeRecordStore();
					} catch (Throwable ignore) {
					}
				}
				if (output != null) {
					try {
						output.close();
					} catch (Throwable ignore) {
					}
				}
			}
			break;
		case 200:
			name = UrlUtils.storeName("ms"); // Main Store
			try {
				RecordStore.deleteRecordStore(name);
			} catch (Throwable ignored) {
			}
			try {
				output = new ByteArrayOutputStream();
				// Record layout: seVersion, iconData bytes, the colorTable int array, then
				// searchNames and searchPrefixes as string arrays.
				StreamIO.writeString(Application.a.seVersion, output);
				StreamIO.writeBytes(Application.a.iconData, output);
				StreamIO.writeIntArray(Application.a.colorTable, output);
				StreamIO.writeStringArray(Application.a.searchNames, output);
				StreamIO.writeStringArray(Application.a.searchPrefixes, output);
				store = RecordStore.openRecordStore(name, true, RecordStore.AUTHMODE_ANY, false);
				buffer = output.toByteArray();
				store.addRecord(buffer, 0, buffer.length);
			} catch (Throwable err) {
				closeAndDelete(store, name);
				store = null;
			} finally {
				if (store != null) {
					try {
						store.closeRecordStore();
					} catch (Throwable ignore) {
					}
				}
				if (output != null) {
					try {
						output.close();
					} catch (Throwable ignore) {
					}
				}
			}
			break;
		case 300:
			// With no start page nothing is written and the connection flags stay unchanged.
			if (Application.a.startPage != null) {
				name = UrlUtils.storeName("bt"); // Start Page Store
				try {
					RecordStore.deleteRecordStore(name);
				} catch (Throwable ignored) {
				}
				try {
					output = new ByteArrayOutputStream();
					StreamIO.writeBytes(Application.a.startPage, output);
					buffer = output.toByteArray();
					store = RecordStore.openRecordStore(name, true, RecordStore.AUTHMODE_ANY, false);
					store.addRecord(buffer, 0, buffer.length);
					// hasCachedStart is set only once the image record is stored; a failure clears
					// it and leVersion.
					Application.a.hasCachedStart = true;
				} catch (Throwable err) {
					closeAndDelete(store, name);
					store = null;
					Application.a.hasCachedStart = false;
					Application.a.leVersion = null;
				} finally {
					if (store != null) {
						try {
							store.closeRecordStore();
						} catch (Throwable ignore) {
						}
					}
					if (output != null) {
						try {
							output.close();
						} catch (Throwable ignore) {
						}
					}
					// startPage is set to null in finally whether the write succeeded or not,
					// which frees the bytes.
					Application.a.startPage = null;
				}
			}
			break;
		case 400:
			// With no key codes the old store keeps its contents, because the delete is inside
			// this check.
			if (Application.a.keyCodes != null) {
				name = UrlUtils.storeName("key");
				try {
					RecordStore.deleteRecordStore(name);
				} catch (Throwable ignored) {
				}
				try {
					output = new ByteArrayOutputStream();
					StreamIO.writeIntArray(Application.a.keyCodes, output);
					store = RecordStore.openRecordStore(name, true, RecordStore.AUTHMODE_ANY, false);
					buffer = output.toByteArray();
					store.addRecord(buffer, 0, buffer.length);
				} catch (Throwable err) {
					closeAndDelete(store, name);
					store = null;
				} finally {
					if (store != null) {
						try {
							store.closeRecordStore();
						} catch (Throwable ignore) {
						}
					}
					if (output != null) {
						try {
							output.close();
						} catch (Throwable ignore) {
						}
					}
				}
			}
			break;
		case 500:
			saveConfig();
			break;
		case 700:
			name = UrlUtils.storeName("bo"); // Bookmark Store
			try {
				RecordStore.deleteRecordStore(name);
			} catch (Throwable ignored) {
			}
			try {
				output = new ByteArrayOutputStream();
				// Writes serializeItems(false); the history store uses serializeItems(true).
				StreamIO.writeString(Application.a.screen.bookmarkScreen.serializeItems(false), output);
				store = RecordStore.openRecordStore(name, true, RecordStore.AUTHMODE_ANY, false);
				buffer = output.toByteArray();
				store.addRecord(buffer, 0, buffer.length);
			} catch (Throwable err) {
				closeAndDelete(store, name);
				store = null;
			} finally {
				if (store != null) {
					try {
						store.closeRecordStore();
					} catch (Throwable ignore) {
					}
				}
				if (output != null) {
					try {
						output.close();
					} catch (Throwable ignore) {
					}
				}
			}
			break;
		case 800:
			name = UrlUtils.storeName("out"); // Traffic Store
			try {
				RecordStore.deleteRecordStore(name);
			} catch (Throwable ignored) {
			}
			try {
	            output = new ByteArrayOutputStream();
	            StreamIO.writeInt(DateClock.getInstance().month, output);
	            // Stores the month and the sum of monthBytes, bytesSent and bytesReceived. The
	            // long sum is cast to int, so a total above 2^31-1 wraps to a negative value.
	            StreamIO.writeInt((int)(Application.a.monthBytes + Application.a.bytesSent + Application.a.bytesReceived), output);
	            store = RecordStore.openRecordStore(name, true, RecordStore.AUTHMODE_ANY, false);
	            buffer = output.toByteArray();
	            store.addRecord(buffer, 0, buffer.length);
	        } catch(Throwable err) {
            	closeAndDelete(store, name);
                store = null;
            } finally {
				if (store != null) {
					try {
						store.closeRecordStore();
					} catch (Throwable ignore) {
					}
				}
				if (output != null) {
					try {
						output.close();
					} catch (Throwable ignore) {
					}
				}
			}
			break;
		case 900:
			saveHistory();
			break;
		default:
			break;
		}
		try {
			// busy stays set for 500 ms after the write, so a waiting writer starts at least that
			// long after this one ends.
			Thread.sleep(500L);
		} catch (Throwable ignored) {
		}
		busy = false;
		owner.storeWriter = null;
		requestStop();
		System.gc();
	}

	/**
	 * Always rewrites history. The config store is written only while started is true, and started
	 * is then cleared, so a repeated call skips it. saved is set either way.
	 */
	private void saveConfig() {
		
		// History is written first, whatever configChanged holds.
		saveHistory();
		
		if (Application.a.configChanged) {
			String name = UrlUtils.storeName("co"); // Config Store
			RecordStore store = null;
			try {
				RecordStore.deleteRecordStore(name);
			} catch (Throwable throwable) {
			}
			ByteArrayOutputStream outputStream = null;
			try {
				outputStream = new ByteArrayOutputStream();
				// Config record order: keepAlive, effects, pageFont, loadImages, showMainUa,
				// loading, skinId, cachedPages.
				StreamIO.writeBoolean(Application.a.keepAlive, outputStream);
				StreamIO.writeBoolean(Application.a.effects, outputStream);
				StreamIO.writeInt(Application.a.pageFont, outputStream);
				StreamIO.writeBoolean(Application.a.loadImages, outputStream);
				StreamIO.writeBoolean(Application.a.showMainUa, outputStream);
				StreamIO.writeBoolean(Application.a.loading, outputStream);
				StreamIO.writeInt(Application.a.skinId, outputStream);
				StreamIO.writeInt(Application.a.cachedPages, outputStream);
				byte[] buffer = outputStream.toByteArray();
				store = RecordStore.openRecordStore(name, true, RecordStore.AUTHMODE_ANY, false);
				store.addRecord(buffer, 0, buffer.length);
			} catch (Throwable err) {
				closeAndDelete(store, name);
				store = null;
			} finally {
				if (store != null) {
					try {
						store.closeRecordStore();
					} catch (Throwable ignore) {
					}
				}
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (Throwable ignore) {
					}
				}
			}
			// configChanged is cleared even when the write failed, so a failed save is retried
			// only after something sets it again.
			Application.a.configChanged = false;
		}
		Application.a.saved = true;
	}

	public final void startSave() {
		// Blocks the caller until no writer holds busy, then writes history and config on the
		// caller's thread.
		takeBusy();
		saveConfig();
	}
	
    private void saveHistory()
    {    	
        String name = UrlUtils.storeName("hi"); // History Store
        RecordStore store = null;
        try {
			RecordStore.deleteRecordStore(name);
		} catch (Throwable throwable) {
		}
        ByteArrayOutputStream output = null;
        try
        {
            output = new ByteArrayOutputStream();
            StreamIO.writeString(Application.a.screen.bookmarkScreen.serializeItems(true), output);
            store = RecordStore.openRecordStore(name, true, RecordStore.AUTHMODE_ANY, false);
            byte buffer[] = output.toByteArray();
            store.addRecord(buffer, 0, buffer.length);
        }
        catch(Throwable err)
        {
        	closeAndDelete(store, name);
            store = null;
        }
        finally
        {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Throwable ignore) {
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (Throwable ignore) {
                }
            }
        }
    }
	
	private static void closeAndDelete(RecordStore store, String name) {
		// With both arguments null there is nothing to do. Otherwise the store is closed before
		// deletion, because RMS refuses to delete a store that is still open.
		if (store == null && name == null) {
			return;
		}
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Throwable ignore) {
			}
		}
		// Deletion errors, including a store that does not exist, are ignored.
		if (name != null) {
			try {
				RecordStore.deleteRecordStore(name);
			} catch (Throwable ignore) {
			}
		}
	}
	
}
