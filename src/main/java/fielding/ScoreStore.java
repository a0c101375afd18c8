/*
 * Saves game values as 4-byte big-endian ints in one record store. The score table (five top
 * scores plus the unlocked level) goes in record 1 through save and load, and the current game
 * (difficulty, level mode, score and wickets left) goes in record 2 through persist and restore.
 * write serializes the ints and calls setRecord, which pads the store so the target id exists.
 * read returns null on any failure, and its callers then leave the GameScreen fields untouched.
 */
package fielding;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// Keeps the five-place score table (record 1) and the saved game (record 2)
final class ScoreStore {
	private static final String STORE_NAME = "batterSaves";
	private static final int TABLE_RECORD = 1;
	private static final int GAME_RECORD = 2;
	private GameScreen screen;

	ScoreStore(GameScreen gamescreen) {
		screen = gamescreen;
	}

	void save() {
		write(TABLE_RECORD, new int[] {
				screen.topScore1, screen.topScore2, screen.topScore3, screen.topScore4,
				screen.topScore5, screen.unlockedLevel
		});
	}

	void load() {
		// Six ints need 24 bytes; a shorter or empty record makes readInt throw, so read returns
		// null and nothing changes.
		int values[] = read(TABLE_RECORD, 6);
		if (values != null) {
			screen.topScore1 = values[0];
			screen.topScore2 = values[1];
			screen.topScore3 = values[2];
			screen.topScore4 = values[3];
			screen.topScore5 = values[4];
			// Stored as a full int and cast back to byte.
			screen.unlockedLevel = (byte) values[5];
		}
	}

	void persist() {
		write(GAME_RECORD, new int[] {
				screen.difficulty, screen.levelMode, GameScreen.score, screen.wicketsLeft
		});
	}

	boolean canResume() {
		try {
			RecordStore recordStore = RecordStore.openRecordStore(STORE_NAME, false);
			// Counts every record, so a store that holds only the score table also answers true.
			boolean saved = recordStore.getNumRecords() > 0;
			recordStore.closeRecordStore();
			return saved;
		} catch (Exception exception) {
			// No store yet: nothing has been played
			return false;
		}
	}

	void restore() {
		int values[] = read(GAME_RECORD, 4);
		if (values != null) {
			screen.difficulty = values[0];
			screen.levelMode = values[1];
			GameScreen.score = values[2];
			screen.wicketsLeft = values[3];
		}
	}

	private static void write(int id, int values[]) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (int i = 0; i < values.length; i++) {
				out.writeInt(values[i]);
			}
			byte data[] = bytes.toByteArray();
			// true creates the store on the first write.
			RecordStore recordStore = RecordStore.openRecordStore(STORE_NAME, true);
			setRecord(recordStore, id, data);
			recordStore.closeRecordStore();
		} catch (Exception exception) {
		}
	}

	// Record ids are handed out in order, so empty records hold the ids below this one
	static void setRecord(RecordStore recordStore, int id, byte data[]) throws RecordStoreException {
		// Example: in an empty store the next id is 1, so writing id 2 adds empty records 1 and 2
		// and then fills 2, leaving record 1 empty until save fills it.
		while (recordStore.getNextRecordID() <= id) {
			recordStore.addRecord(null, 0, 0);
		}
		recordStore.setRecord(id, data, 0, data.length);
	}

	// The record's ints, or null when the store or the record does not exist or is empty
	private static int[] read(int id, int count) {
		try {
			RecordStore recordStore = RecordStore.openRecordStore(STORE_NAME, false);
			// An empty padding record or an unknown id ends in an exception, which the catch below
			// turns into null.
			byte data[] = recordStore.getRecord(id);
			recordStore.closeRecordStore();
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			int values[] = new int[count];
			for (int i = 0; i < count; i++) {
				values[i] = in.readInt();
			}
			return values;
		} catch (Exception exception) {
			return null;
		}
	}
}
