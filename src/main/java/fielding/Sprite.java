/*
 * A plain holder of eight int fields; the constructor sets only kind, widened from byte.
 */
package fielding;

final class Sprite {
	int x;
	int y;
	int z;
	int dx;
	int dy;
	int frame;
	int kind;
	int life;

	Sprite(byte kind) {
		this.kind = kind;
	}
}
