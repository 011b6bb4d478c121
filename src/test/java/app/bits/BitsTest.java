/*
 * Checks BitArray's bit order, size and width limit through its text form, and that clones of
 * BitArray and BitMatrix compare equal yet change apart.
 */
package app.bits;

import static org.junit.Assert.*;

import org.junit.Test;

public class BitsTest
{
	@Test
	public void appendBitsWritesLowestBitsMostSignificantFirst()
	{
		BitArray array = new BitArray();
		array.appendBits(0b11101, 4);
		array.appendBits(-1, 32);
		assertEquals(36, array.size);
		// The four low bits of 0b11101 give XX.X, followed by 32 ones; the text puts a space
		// before every group of eight.
		assertEquals(" XX.XXXXX XXXXXXXX XXXXXXXX XXXXXXXX XXXX", array.toString());
		assertThrows(IllegalArgumentException.class, () -> array.appendBits(0, 33));
	}

	@Test
	public void bitArrayCloneIsEqualButIndependent() throws Exception
	{
		BitArray array = new BitArray();
		array.appendBits(5, 3);
		BitArray copy = (BitArray) array.clone();
		assertEquals(array, copy);
		copy.appendBit(false);
		assertNotEquals(array, copy);
		// Writing to the copy's backing array leaves the original's text unchanged.
		copy.bits[0] = 0;
		assertEquals(" X.X", array.toString());
	}

	@Test
	public void bitMatrixPrintsRowsAndClonesEqual() throws Exception
	{
		BitMatrix matrix = new BitMatrix(2, 2, 1, new int[] {1, 2});
		String n = System.lineSeparator();
		assertEquals("X   " + n + "  X " + n, matrix.toString());
		BitMatrix copy = (BitMatrix) matrix.clone();
		assertEquals(matrix, copy);
		copy.bits[0] = 0;
		assertNotEquals(matrix, copy);
	}
}
