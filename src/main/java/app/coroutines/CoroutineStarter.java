/*
 * Starts or resumes coroutines by intercepting a continuation and resuming it with Empty.INSTANCE,
 * so the first step goes through the interceptor. A throwable raised while creating, intercepting
 * or resuming is caught and passed to the completion as a failed Outcome instead of reaching the
 * caller. The defaulting variant uses a bit mask to decide whether to drop the cancellation
 * handler, then hands off to the receiver variant.
 */
package app.coroutines;

import functions.OneArgFunction;
import functions.TwoArgFunction;

import kotlinx.coroutines.internal.f_2;

import core.Empty;
import core.Outcome;
import core.Outcomes;

import continuation.ResumeTarget;

public final class CoroutineStarter {
	
	/**
	 * Creates the coroutine, intercepts it and resumes it with an empty value;
	 * a failure while starting is passed to the completion.
	 */
	public static final <T> void startCoroutineSafely(OneArgFunction<? super ResumeTarget<? super T>, ? extends Object> block,
			ResumeTarget<? super T> completion) {
		// Creation sits inside the try along with interception and resumption, so a throw from any
		// of the three steps ends at completion.
		try {
			ResumeTarget unsafe = intrinsics.CoroutineIntrinsics.intercepted(
					intrinsics.CoroutineIntrinsics.createUnintercepted(block, completion));
			
			Outcome.Companion companion = Outcome.Companion;
			f_2.c(unsafe, Outcome.of(Empty.INSTANCE), null, 2, null);
		} catch (Throwable e) {
			Outcome.Companion companion = Outcome.Companion;
			completion.resumeWith(Outcome.of(Outcomes.failure(e)));
		}
	}
	
	/**
	 * Same as {@link #startCoroutineSafely}, for a block with a receiver and
	 * an optional cancellation handler.
	 */
	public static final <R, T> void startCoroutineSafelyWith(
			TwoArgFunction<? super R, ? super ResumeTarget<? super T>, ? extends Object> block, R receiver,
			ResumeTarget<? super T> completion, OneArgFunction<? super Throwable, Empty> onCancellation) {
		try {
			ResumeTarget unsafe = intrinsics.CoroutineIntrinsics.intercepted(
					intrinsics.CoroutineIntrinsics.createUninterceptedWithReceiver(block, receiver, completion));
			
			Outcome.Companion companion = Outcome.Companion;
			f_2.b(unsafe, Outcome.of(Empty.INSTANCE), onCancellation);
			
		} catch (Throwable e) {
			Outcome.Companion companion = Outcome.Companion;
			completion.resumeWith(Outcome.of(Outcomes.failure(e)));
		}
	}
	
	/**
	 * Intercepts completion and resumes it with an empty value; a failure goes to completion1, not
	 * to the target that was being resumed.
	 */
	public static final void resumeIntercepted(ResumeTarget<? super Empty> completion, ResumeTarget<?> completion1) {
		try {
			ResumeTarget unsafe = intrinsics.CoroutineIntrinsics.intercepted(completion);
			
			Outcome.Companion companion = Outcome.Companion;
			f_2.c(unsafe, Outcome.of(Empty.INSTANCE), null, 2, null);
		} catch (Throwable e) {
			Outcome.Companion companion = Outcome.Companion;
			completion1.resumeWith(Outcome.of(Outcomes.failure(e)));
		}
	}
	
	/**
	 * Mask bit 4 selects the default for onCancellation: a mask of 4 or 7 passes null, and a mask
	 * of 3 keeps the caller's handler; other bits change nothing here.
	 */
	public static void startCoroutineSafelyWithDefault(TwoArgFunction block, Object receiver, ResumeTarget completion,
			OneArgFunction onCancellation, int mask, Object marker) {
		if (((mask) & 4) != 0) {
			onCancellation = (OneArgFunction) null;
		}
		
		startCoroutineSafelyWith(block, receiver, completion, onCancellation);
	}
}
