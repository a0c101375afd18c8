package fielding;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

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
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeInt(screen.topScore1);
			out.writeInt(screen.topScore2);
			out.writeInt(screen.topScore3);
			out.writeInt(screen.topScore4);
			out.writeInt(screen.topScore5);
			out.writeByte(screen.unlockedLevel);
		} catch (IOException exception) {
		}
		write(TABLE_RECORD, bytes.toByteArray());
	}

	void load() {
		DataInputStream in = read(TABLE_RECORD);
		if (in == null) {
			return;
		}
		try {
			screen.topScore1 = in.readInt();
			screen.topScore2 = in.readInt();
			screen.topScore3 = in.readInt();
			screen.topScore4 = in.readInt();
			screen.topScore5 = in.readInt();
			screen.unlockedLevel = in.readByte();
		} catch (IOException exception) {
		}
	}

	void persist() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeInt(screen.difficulty);
			out.writeInt(screen.levelMode);
			out.writeInt(GameScreen.score);
			out.writeInt(screen.wicketsLeft);
		} catch (IOException exception) {
		}
		write(GAME_RECORD, bytes.toByteArray());
	}

	boolean canResume() {
		try {
			RecordStore recordStore = RecordStore.openRecordStore(STORE_NAME, false);
			boolean saved = recordStore.getNumRecords() > 0;
			recordStore.closeRecordStore();
			return saved;
		} catch (Exception exception) {
			// No store yet: nothing has been played
			return false;
		}
	}

	void restore() {
		DataInputStream in = read(GAME_RECORD);
		if (in == null) {
			return;
		}
		try {
			screen.difficulty = in.readInt();
			screen.levelMode = in.readInt();
			GameScreen.score = in.readInt();
			screen.wicketsLeft = in.readInt();
		} catch (IOException exception) {
		}
	}

	private static void write(int id, byte data[]) {
		try {
			RecordStore recordStore = RecordStore.openRecordStore(STORE_NAME, true);
			// Record ids are handed out in order, so empty records hold the ids below this one
			while (recordStore.getNextRecordID() <= id) {
				recordStore.addRecord(null, 0, 0);
			}
			recordStore.setRecord(id, data, 0, data.length);
			recordStore.closeRecordStore();
		} catch (Exception exception) {
		}
	}

	// The record's data, or null when the store or the record does not exist or is empty
	private static DataInputStream read(int id) {
		try {
			RecordStore recordStore = RecordStore.openRecordStore(STORE_NAME, false);
			byte data[] = recordStore.getRecord(id);
			recordStore.closeRecordStore();
			if (data == null || data.length == 0) {
				return null;
			}
			return new DataInputStream(new ByteArrayInputStream(data));
		} catch (Exception exception) {
			return null;
		}
	}
}
