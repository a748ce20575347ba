/*
 * Holds a play queue of long track ids for MusicService. The live entries are the first size slots
 * of tracks; position indexes the current entry, and originalTracks keeps the unshuffled order
 * while shuffle is on. moveTrack and removeRange shift position so it follows the current track,
 * and removeTrackById trims both arrays. saveState writes the queue to SharedPreferences as hex
 * text, and loadState reads it back unless the stored card id differs. getNextTrack,
 * handleEndOfQueue and the move methods apply repeat modes 0, 1 and 2 to decide what plays next.
 */
package us.syvitro.marine.service;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.Random;

public class QueueStore {

	/**
	 * Lower-case digits used by saveState; loadQueues accepts only these characters, so the two
	 * must stay in step.
	 */
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	/**
	 * Count of live entries in tracks; slots from size up to tracks.length are spare capacity.
	 */
	private int size = 0;
	private long tracks[] = new long[0];
	/**
	 * Unshuffled order, set when shuffle mode 1 starts and cleared when it ends or the queue is
	 * replaced; it holds the same ids as tracks, so removals must be mirrored here.
	 */
	private long originalTracks[] = null;
	private Random random;
	/**
	 * Index into tracks; -1 before anything is set, and it can reach size after incrementPosition
	 * until handleEndOfQueue resolves it.
	 */
	private int position = -1; // current queue position

	/**
	 * Empties the queue logically: both arrays keep their contents and length, and only size and
	 * position reset.
	 */
	public void clear() {
		position = 0;
		size = 0;
	}

	/**
	 * Returns the stored queue's text length, or 0 when the saved queue belongs to another card
	 * id; a store without "cardid" is loaded unconditionally.
	 */
	public int loadState(SharedPreferences preferences, int cardId) {
		if (preferences.contains("cardid")) {
			// The default ~cardId always differs from cardId, so a value that
			// cannot be read never passes as a match.
			int id = preferences.getInt("cardid", ~cardId);
			if (id != cardId) {
				// stored queue belongs to another card: only reserve space
				ensureCapacity(preferences.getInt("length", 0) + 1, 0);
				return 0;
			}
		}
		return loadQueues(preferences);
	}

	/**
	 * Writes nothing for an empty queue, so keys saved earlier stay as they were; the card id is
	 * not written here.
	 */
	public void saveState(SharedPreferences.Editor ed) {
		String q = null;
		if (getSize() > 0) {
			// Save queue: each id as hex digits, least significant first
			StringBuilder qb = new StringBuilder();
			int len = getSize();
			for (int i = 0; i < len; i++) {
				long n = tracks[i];
				// Negative ids are skipped entirely; zero needs its own case because the digit
				// loop would emit nothing for it.
				if (n < 0)
					continue;
				else if (n == 0) {
					qb.append("0;");
				} else {
					// For 26 (0x1a) the loop emits 'a' then '1', giving "a1;", which loadQueues
					// reads back as 10 + (1 << 4) = 26.
					while (n != 0) {
						int digit = (int) (n & 0xf);
						n >>>= 4;
						qb.append(HEX_DIGITS[digit]);
					}
					qb.append(";");
				}
			}
			q = qb.toString();
			ed.putString("queue", q);
			ed.putInt("length", size);
			ed.putInt("curpos", position);
		}
	}

	/**
	 * Shows the 1-based position, e.g. "3/10" for position 2 in a 10-track queue; empty when show
	 * is false.
	 */
	public String getPositionLabel(boolean show) {
		return show ? position + 1 + "/" + size : "";
	}

	/**
	 * Returns 0 when there is no valid current entry.
	 */
	public long getCurrentTrack() {
		if ((tracks != null && position >= 0 && position < size)) {
			return tracks[position];
		}
		return 0;
	}

	/**
	 * Returns the id at the next play position without moving position, or -1 when playback should
	 * stop. Backward with mode 2 repeats the current entry, clamped to the last one; otherwise the
	 * end of the list wraps to 0 under mode 1 or when forward is true. Example: size 3, position
	 * 2, mode 0, forward false gives nextpos -1 and returns -1.
	 */
	public long getNextTrack(boolean forward, int mRepeatMode) {
		int nextpos;
		if (!forward && mRepeatMode == 2) {
			if (position >= 0) {
				if ((position >= getSize())) {
					nextpos = getSize() - 1;
				} else {
					nextpos = position;
				}
			} else {
				nextpos = 0;
			}
		} else {
			if ((position >= getSize() - 1)) { // end of playlist
				if (mRepeatMode == 1 || forward) {
					nextpos = 0;
				} else {
					nextpos = -1;
				}
			} else {
				nextpos = position + 1;
			}
		}
		Log.d("queue", "setNextTrack: next play position = " + nextpos);
		return nextpos >= 0 && getSize() > nextpos ? tracks[nextpos] : -1;
	}

	/**
	 * Returns a new array holding only the first size entries, so callers can't alter the queue
	 * through it.
	 */
	public long[] getTracks() {
		if (tracks == null) {
			return new long[0];
		}
		int len = size;
		long[] list = new long[len];
		System.arraycopy(tracks, 0, list, 0, len);
		return list;
	}

	/**
	 * Clamps position into 0..size-1 and returns it; an empty queue returns -1 and leaves position
	 * untouched.
	 */
	public int validatePosition() {
		synchronized (this) {
			if (getSize() == 0) {
				return -1;
			}
			if (position < 0) {
				position = 0;
			} else if (position >= getSize()) {
				position = getSize() - 1;
			}
			return position;
		}
	}

	/**
	 * Grows tracks to twice the requested capacity when it is too short, keeping existing entries;
	 * with init non-zero it does the same for originalTracks. Example: capacity 5 with a 4-slot
	 * array allocates 10 slots and copies all 4.
	 */
	private void ensureCapacity(int capacity, int init) {
		if (tracks == null || capacity > tracks.length) {
			// Must be empty, or full
			long[] newtracks = new long[capacity * 2];
			int len = tracks != null ? tracks.length : size;
			if (tracks != null)
				System.arraycopy(tracks, 0, newtracks, 0, len);
			tracks = newtracks;
		}
		if (init != 0) {
			// If need init shuffle list too
			if (originalTracks == null || capacity > originalTracks.length) {
				long newtracks[] = new long[capacity * 2];
				int len = originalTracks != null ? originalTracks.length : size;
				if (originalTracks != null) {
					for (int i = 0; i < len; i++)
						newtracks[i] = originalTracks[i];
				} else {
					// no saved unshuffled order (as after a restart): the order kept is the current one
					System.arraycopy(tracks, 0, newtracks, 0, len);
				}
				originalTracks = newtracks;
			}
		}
	}

	/**
	 * Insert selected songs to queue
	 */
	void insertTracks(long[] list, int where, int forShuffle) {
		if (list == null) {
			return;
		}

		// A negative where replaces the whole queue, and a where beyond size appends. Example:
		// size 3, where 1, two ids: tracks[2] moves to 4 and tracks[1] to 3, then the ids fill 1
		// and 2 and size becomes 5. position is not adjusted.
		int addlen = list.length;
		if (where < 0) {
			size = 0;
			where = 0;
		}

		// Make space in tracks for new items
		ensureCapacity(size + addlen, forShuffle);
		where = (where > size) ? size : where;
		// Move old items up to make space
		if (size > 0) {
			int end = size - 1;
			// Copies from the top down so no entry is overwritten before it has moved.
			for (int i = end; i >= where; i--) {
				tracks[addlen + i] = tracks[i];
			}
		}
		// Insert new items
		for (int i = 0; i < addlen; i++)
			tracks[where + i] = list[i];
		size += addlen;
		// originalTracks gets the same insertion at the same index only when it already exists;
		// ensureCapacity above sized it for the new count.
		if (forShuffle != 0) {
			if (originalTracks != null) {
				int end = size - addlen - 1;
				for (int i = end; i >= where; i--) {
					originalTracks[addlen + i] = originalTracks[i];
				}

				for (int i = 0; i < addlen; i++)
					originalTracks[where + i] = list[i];
			}
		}
	}

	public void incrementPosition() {
		position++;
	}

	/**
	 * The parameter position shadows the field, which is reached as this.position. Entries between
	 * the two indices slide by one and the current position follows its track. Example: current 3,
	 * move 1 to 4: entries 2..4 slide down and the current track ends at 2.
	 */
	public int moveTrack(int position, int to) {
		synchronized (this) {
			int length = size;
			if (position >= length)
				position = length - 1;
			if (to >= length)
				to = length - 1;
			if (position < to) {
				long todrop = tracks[position];
				for (int i = position; i < to; i++) {
					tracks[i] = tracks[i + 1];
				}
				tracks[to] = todrop;
				if (this.position == position) {
					this.position = to;
				} else if (this.position >= position
						&& this.position <= to) {
					this.position--;
				}
			} else if (to < position) {
				long todrop = tracks[position];
				for (int i = position; i > to; i--) {
					tracks[i] = tracks[i - 1];
				}
				tracks[to] = todrop;
				if (this.position == position) {
					this.position = to;
				} else if (this.position >= to
						&& this.position <= position) {
					this.position++;
				}
			}
		}
		return this.position;
	}

	/**
	 * Removes every occurrence of trackId, walking backward so each removal only shifts entries
	 * already checked. By the second scan size has dropped by numremoved, so size + numremoved is
	 * the count originalTracks still held.
	 */
	public int removeTrackById(MusicService service, long trackId,
			boolean gotonext) {
		int numremoved = 0;
		synchronized (this) {
			if (tracks != null) {
				int i = size;
				while (--i >= 0) {
					if (tracks[i] == trackId) {
						numremoved += removeRange(service, i, i, gotonext);
					}
				}
			}
			if (originalTracks != null) {
				int i = size + numremoved;
				while (--i >= 0) {
					if (originalTracks[i] == trackId) {
						removeOriginalRange(i, i, numremoved);
					}
				}
			}
		}
		return numremoved;
	}

	/**
	 * Removes only the highest-index occurrence of trackId from originalTracks and returns
	 * numremoved unchanged; numremoved is how far size has already dropped below the count in
	 * originalTracks.
	 */
	public int removeOriginalTrack(long trackId, int numremoved) {
		if (originalTracks != null) {
			int i = size + numremoved;
			while (--i >= 0) {
				if (originalTracks[i] == trackId) {
					removeOriginalRange(i, i, numremoved);
					return numremoved;
				}
			}
		}
		return numremoved;
	}

	/**
	 * Mode 1 copies the current order into originalTracks and shuffles tracks in place. Any other
	 * mode restores the saved order, moves position to the current track's index in it and drops
	 * originalTracks.
	 */
	public void shuffle(boolean doAutoShuffle, int mShuffleMode) {

		if (mShuffleMode == 1) {
			if (size == 0 || tracks == null) {
				return;
			}
			int len = size;
			if (len >= tracks.length) {
				len = tracks.length;
			}
			if (originalTracks == null) {
				originalTracks = new long[len];
			}
			System.arraycopy(tracks, 0, originalTracks, 0, len);
			long[] playlist = tracks;

			if (random == null) {
				random = new Random();
			}
			// Each step swaps slot i-1 with a random slot in 0..i-1, so every ordering is equally
			// likely.
			for (int i = len; i > 1; i--) {
				int p = random.nextInt(i);
				long tmp = playlist[i - 1];
				playlist[i - 1] = playlist[p];
				playlist[p] = tmp;
			}
			if (doAutoShuffle) {
				// keep the current track at the current position
				for (int i = 0; i < len; i++) {
					// validatePosition also clamps position, so an out-of-range value is fixed
					// before it indexes either array.
					if (tracks[i] == originalTracks[validatePosition()]) {
						long tmp = tracks[i];
						tracks[i] = tracks[validatePosition()];
						tracks[validatePosition()] = tmp;
						break;
					}
				}
			}
		} else {
			int len = size;
			if (originalTracks == null || tracks == null || size == 0
					|| originalTracks.length == 0) {
				return;
			}
			for (int i = 0; i < len; i++) {
				// Takes the first match, so when the current id appears more than once position
				// lands on its earliest copy.
				if (originalTracks[i] == tracks[validatePosition()]) {
					position = i;
					break;
				}
			}
			System.arraycopy(originalTracks, 0, tracks, 0, len);
			originalTracks = null;
		}
	}

	/**
	 * Clamps index into 0..size-1; with an empty queue the second clamp leaves position at -1.
	 */
	public void setPosition(int index) {
		if (index < 0) {
			index = 0;
		}
		if (index >= size) {
			index = size - 1;
		}
		position = index;
	}

	/**
	 * Replaces the array with a one-slot array; originalTracks is left as it was.
	 */
	public void setSingleTrack(long id) {
		size = 1;
		tracks = new long[1];
		tracks[0] = id;
		position = 0;
	}

	/**
	 * Unlike setSingleTrack this reuses the existing arrays, and with forShuffle non-zero ensures
	 * originalTracks exists.
	 */
	public void setSingleTrackWithOriginal(long id, int forShuffle) {
		ensureCapacity(1, forShuffle);
		size = 1;
		tracks[0] = id;
		position = 0;
	}

	/**
	 * Keeps the caller's array itself, so later edits here change that array; shuffle state is
	 * dropped and position kept.
	 */
	public void setTracks(long[] list) {
		tracks = list;
		size = tracks.length;
		originalTracks = null;
	}

	/**
	 * Like setTracks but also sets position, unchecked; null input leaves everything unchanged.
	 */
	public void setTracksAt(long[] list, int index) {
		if (list == null) {
			return;
		}
		tracks = list;
		size = tracks.length;
		position = index;
		originalTracks = null;
	}

	/**
	 * Also resets size to 0 when tracks is null, so the count never outlives the array.
	 */
	public int getSize() {
		if (tracks == null) {
			size = 0;
			return 0;
		}
		return size;
	}

	/**
	 * Wraps to 0 once position reaches size.
	 */
	public void moveToNext() {
		position++;
		if (getSize() == position) {
			setPosition(0);
		}
	}

	/**
	 * Wraps to the last entry when stepping back from 0.
	 */
	public void moveToPrevious() {
		position--;
		if (position < 0) {
			position = getSize() - 1;
		}
	}

	/**
	 * Removes entries first..last inclusive after clamping and returns how many went. If the
	 * current entry is among them, position moves to first; with gotonext the service stops and
	 * then resumes playing or just opens the new current track, and an emptied queue stops fully.
	 * Example: size 6, position 4, remove 1..2: position becomes 2 and entries 3..5 slide to 1..3.
	 */
	int removeRange(MusicService service, int first, int last, boolean gotonext) {
		if (tracks == null || size == 0) {
			return 0;
		}

		synchronized (this) {
			if (last < first) {
				return 0;
			} else if (first < 0) {
				first = 0;
			}
			if (last >= size) {
				last = size - 1;
			}

			boolean removedCurrent = false;
			int numToRemove = last - first + 1;

			if (first <= position && position <= last) {
				removedCurrent = true;
				position = first;
			} else if (position > last) {
				position -= numToRemove;
			}
			int move = size - (last + 1);
			int i = 0;
			while (i < move) {
				tracks[first + i] = tracks[1 + last + i];
				i++;
			}

			size -= numToRemove;

			if (removedCurrent && gotonext) {
				if (size == 0) {
					service.stopPlayback(true, true);
					position = 0;
				} else {
					if (position >= size)
						position = 0;
				}
				boolean playing = service.isPlaying();
				service.stopPlayback(false, false);
				if (playing) {
					service.play(false);
				} else {
					service.openCurrentTrack(0, false);
				}
			}
			return numToRemove;
		}
	}

	/**
	 * The bound is size + numremoved because callers have already shrunk size by numremoved.
	 * Returns the number of entries dropped from originalTracks.
	 */
	public int removeOriginalRange(int first, int last, int numremoved) {
		synchronized (this) {
			if (originalTracks == null) {
				return 0;
			}

			if (last < first) {
				return 0;
			} else if (first < 0) {
				first = 0;
			}
			if (last >= size + numremoved) {
				last = size - 1 + numremoved;
			}
			int move = size + numremoved - (last + 1);
			int i = 0;
			while (i < move) {
				originalTracks[first + i] = originalTracks[1 + last + i];
				i++;
			}
			return last - first + 1;
		}
	}

	/**
	 * Mode 2 always continues, clamping a negative position to 0. At position == size, mode 1
	 * wraps to 0, while other modes step back to the last entry and return false. Any other
	 * position returns true.
	 */
	public boolean handleEndOfQueue(int mRepeatMode) {
		if (mRepeatMode == 2) {
			if (position < 0)
				position = 0;
			return true;
		}

		if (getSize() == position) {
			if (mRepeatMode == 1) {
				position = 0;
				return true;
			}
			position--;
			return false;
		}
		return true;
	}

	/**
	 * Parses the "queue" text: each hex digit is shifted 4 bits further than the one before, and
	 * ';' stores the finished id. Any other character empties the queue, though position is still
	 * read from "curpos". Text of one character or less leaves the queue untouched.
	 */
	private int loadQueues(SharedPreferences preferences) {
		String q = preferences.getString("queue", "");
		int qlen = q != null ? q.length() : 0;
		// Reserves room for the saved length up front; the ensureCapacity call per id still covers
		// text holding more ids.
		ensureCapacity(preferences.getInt("length", 0) + 1, 0);
		if (qlen > 1) {
			int plen = 0;
			long n = 0;
			int shift = 0;
			for (int i = 0; i < qlen; i++) {
				char c = q.charAt(i);
				if (c == ';') {
					ensureCapacity(plen + 1, 0);
					tracks[plen] = n;
					plen++;
					n = 0;
					shift = 0;
				} else {
					if (c >= '0' && c <= '9') {
						n += ((long) (c - '0') << shift);
					} else if (c >= 'a' && c <= 'f') {
						n += ((long) (10 + c - 'a') << shift);
					} else {
						// bogus playlist data
						plen = 0;
						break;
					}
					shift += 4;
				}
			}
			size = plen;
			position = preferences.getInt("curpos", 0);
		}

		return qlen;
	}
}
