/*
 * Looks up the game's fixed strings by index in one array of 50 entries. An id outside 0 to 49
 * throws ArrayIndexOutOfBoundsException.
 */
package fielding;

final class TextTable {
	/**
	 * The empty strings keep their slots, so every other text stays at its fixed index.
	 */
	private static final String texts[] = {
			"New Game", "", "Records", "Options", "Help",
			"About", "Quit", "Loading...", "", "",
			"", "", "Club", "County", "State",
			"National", "World Class", "Records", "Options", "Sound",
			"On", "Off", "Reset Scores", "", "Resume",
			"", "", "", "", "",
			"", "", "", "", "",
			"", "Game Over", "Back", "", "",
			"Level 1!", "Nice batting.", "Level 2!", "They bowl faster.", "Level 3!",
			"Watch the bounce.", "Level 4!", "The best they have.", "Select", "Press any key"
	};

	static String get(int id) {
		return texts[id];
	}
}
