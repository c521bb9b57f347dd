/*
 * Repeats a held arrow of an UpDownSelector: each run moves value by step times multiplier in the
 * pressed direction, wraps past either bound and repaints.
 */
package velmedex.pekatres;

final class SelectorRepeatTask extends java.util.TimerTask {

	private UpDownSelector selector;


	public SelectorRepeatTask(UpDownSelector sel) {
		selector = sel;
	}


	@Override
	public final void run() {


		if (selector.downPressed) {
			selector.value -= selector.step * selector.multiplier;
			// With minimum 0, maximum 10 and step 1, stepping down from 0 gives -1, which wraps to
			// 10 - (0 + 1 - 1) = 10.
			if (selector.value < selector.minimum)
				selector.value = selector.maximum
						- (selector.minimum - selector.value - selector.step);
		}
		else if (selector.upPressed) {
			selector.value += selector.step * selector.multiplier;
			if (selector.value > selector.maximum)
				selector.value = selector.minimum
						+ (selector.value - selector.maximum - selector.step);

		}
		selector.repaint();
	}

}
