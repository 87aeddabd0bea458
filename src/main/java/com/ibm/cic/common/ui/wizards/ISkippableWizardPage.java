package com.ibm.cic.common.ui.wizards;

/**
 * A wizard page that can be skipped.
 */
public interface ISkippableWizardPage {
	/**
	 * The result of page information to determine whether we should continue
	 * evaluating or if we should stop because the rest of the pages weren't
	 * changed, or we quit because there's an error on this page that needs to
	 * be looked at.
	 * 
	 */
	public static class EvalStatus {
		private static final String CONTINUE = "continue"; //$NON-NLS-1$
		private static final String STOP = "stop"; //$NON-NLS-1$

		/**
		 * Can be: <code>EvalStatus.STOP</code> or
		 * <code>EvalStatus.CONTINUE</code>
		 */
		private final String state;

		/**
		 * The constructor is private, so EVAL_CONTINUE and EVAL_STOP are the only instances.
		 */
		private EvalStatus(String state) {
			this.state = state;
		}

		private String getState() {
			return state;
		}

		/**
		 * Compares by state text, so two instances with the same state are equal even though only
		 * the two constants can be built.
		 */
		public boolean equals(Object obj) {
			if (!(obj instanceof EvalStatus)) {
				return false;
			}
			EvalStatus status = (EvalStatus) obj;
			return this.state.equals(status.getState());
		}

		public int hashCode() {
			return this.state.hashCode();
		}

		public static final EvalStatus EVAL_CONTINUE = new EvalStatus(CONTINUE);
		public static final EvalStatus EVAL_STOP = new EvalStatus(STOP);
	}

	/**
	 * This method should determine whether to keep evaluating or stop. The
	 * method should insure itself that any errors on the page or skipped pages
	 * are cleaned up. This method should be called before any other method
	 * adjustments are made to the wizard page.
	 * 
	 * @return EVAL_STOP if the processing needs to stop at this page because of
	 *         an error (in which case the wizard is prevented from moving on).
	 *         EVAL_CONTINUE if there isn't an error and the evaluation may move
	 *         to the next page.
	 */
	EvalStatus evalPageEntry();
}
