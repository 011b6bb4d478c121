/*
 * Growable bit sequence packed into int words, with bit i stored at bit (i & 31) of word i / 32.
 * appendBits feeds a value's bits one at a time through appendBit, which grows the backing array
 * through ensureCapacity and then advances size; getBit and toString read the bits back.
 */
package app.bits;

import java.util.Arrays;

public final class BitArray implements Cloneable
{
	public int[] bits;
	public int size;

	public final void ensureCapacity(int size)
	{
		// Grows only when the requested size is larger than the current bit capacity, rounding up
		// to whole words; for example, size 33 with one word gives (33 + 31) / 32 = 2 words, and
		// the old words are copied across.
		if (size > this.bits.length * 32) {
			int[] newBits = new int[(size + 31) / 32];
			System.arraycopy(this.bits, 0, newBits, 0, this.bits.length);
			this.bits = newBits;
		}
	}

	public final boolean getBit(int i)
	{
		// For example, i = 37 reads bit 5 of word 1.
		return (this.bits[i / 32] & 1 << (i & 31)) != 0;
	}

	public final void appendBit(boolean bit)
	{
		ensureCapacity(this.size + 1);
		if (bit) {
			// A false bit writes nothing and leaves that position as the word already holds it.
			this.bits[this.size / 32] |= 1 << (this.size & 31);
		}
		this.size++;
	}

	// Appends the lowest numBits bits of value, most significant first.
	public final void appendBits(int value, int numBits)
	{
		if (numBits < 0 || numBits > 32) {
			throw new IllegalArgumentException("Num bits must be between 0 and 32");
		}
		ensureCapacity(this.size + numBits);
		// Counting down sends the high bit first; for example, value 6 with numBits 3 appends 1,
		// 1, 0.
		for (int numBitsLeft = numBits; numBitsLeft > 0; numBitsLeft--) {
			appendBit(((value >> (numBitsLeft - 1)) & 1) == 1);
		}
	}

	@Override
	public final Object clone() throws CloneNotSupportedException
	{
		return new BitArray(this.bits.clone(), this.size);
	}

	public BitArray()
	{
		this.size = 0;
		this.bits = new int[1];
	}

	@Override
	public final String toString()
	{
		StringBuilder result = new StringBuilder(this.size);
		for (int i = 0; i < this.size; i++) {
			// A space comes before every group of eight bits, including the first; for example, 10
			// bits print as " X.X..X.. X.".
			if ((i & 7) == 0) {
				result.append(' ');
			}
			result.append(getBit(i) ? 'X' : '.');
		}
		return result.toString();
	}

	public BitArray(int[] bits, int size)
	{
		this.bits = bits;
		this.size = size;
	}

	@Override
	public final boolean equals(Object o)
	{
		if (!(o instanceof BitArray)) {
			return false;
		}
		BitArray other = (BitArray) o;
		// Whole arrays are compared, so two arrays of different lengths holding the same bits are
		// not equal.
		return this.size == other.size && Arrays.equals(this.bits, other.bits);
	}

	@Override
	public final int hashCode()
	{
		return (this.size * 31) + Arrays.hashCode(this.bits);
	}
}
