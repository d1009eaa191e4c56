/**
 * Pairs a twenty-slot int array with a count that starts at zero.
 */
public class Counter {
	public int[] values;
	public int count;

	public Counter() {
		count = 0;
		values = new int[20];
	}
}
