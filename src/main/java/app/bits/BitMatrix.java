/*
 * Fixed-size bit grid stored row by row, with each row padded to rowSize whole ints so that row y
 * starts at index rowSize * y. The four-argument constructor takes a given layout and array as
 * they are, and clone uses it with a copied array. equals, hashCode and toString read the packed
 * words directly, so padding bits count too.
 */
package app.bits;

import java.util.Arrays;

public final class BitMatrix implements Cloneable
{
	public final int height;
	public final int width;
	public final int rowSize;
	public final int[] bits;

	public BitMatrix(int width, int height)
	{
		if (width < 1 || height < 1) {
			throw new IllegalArgumentException("Both dimensions must be greater than 0");
		}
		this.width = width;
		this.height = height;
		// Rounds the width up to whole words; for example, width 33 gives rowSize 2, and width 32
		// gives 1.
		this.rowSize = (width + 31) / 32;
		this.bits = new int[(this.rowSize * height)];
	}

	public BitMatrix(int width, int height, int rowSize, int[] bits)
	{
		this.width = width;
		this.height = height;
		this.rowSize = rowSize;
		this.bits = bits;
	}

	@Override
	public final Object clone() throws CloneNotSupportedException
	{
		return new BitMatrix(this.width, this.height, this.rowSize, this.bits.clone());
	}

	@Override
	public final boolean equals(Object o)
	{
		if (!(o instanceof BitMatrix)) {
			return false;
		}
		BitMatrix other = (BitMatrix) o;
		return this.width == other.width && this.height == other.height && this.rowSize == other.rowSize && Arrays.equals(this.bits, other.bits);
	}

	@Override
	public final int hashCode()
	{
		int hash = this.width;
		int hash2 = (((hash * 31 + hash) * 31 + this.height) * 31 + this.rowSize) * 31;
		return Arrays.hashCode(this.bits) + hash2;
	}

	@Override
	public final String toString()
	{
		String lineSeparator = System.lineSeparator();
		StringBuilder result = new StringBuilder((this.width + 1) * this.height);
		for (int y = 0; y < this.height; y++) {
			for (int x = 0; x < this.width; x++) {
				// Cell (x, y) is bit x & 31 of word rowSize * y + x / 32; a set cell prints "X "
				// and a clear one prints two spaces, so each row is twice the width.
				result.append((((this.bits[((this.rowSize * y) + (x / 32))] >>> (x & 31)) & 1) != 0) ? "X " : "  ");
			}
			result.append(lineSeparator);
		}
		return result.toString();
	}
}
