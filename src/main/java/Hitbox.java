/**
 * An axis-aligned box on the play field: collision and attack boxes, and the level bounds that the
 * camera and the entities stay within.
 */
public final class Hitbox {
	public int x;
	public int y;
	public int width;
	public int height;

	public void set(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void move(int dx, int dy) {
		x += dx;
		y += dy;
	}

	public int getRight() {
		return x + width;
	}

	public int getBottom() {
		return y + height;
	}

	public boolean intersects(Hitbox other) {
		return x < other.getRight() && other.x < getRight() && y < other.getBottom() && other.y < getBottom();
	}

	public boolean containsPoint(int px, int py) {
		return px >= x && px < getRight() && py >= y && py < getBottom();
	}
}
