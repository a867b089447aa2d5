/*
 * Declares an injected component for Firebase Sessions: a builder that takes the app, its context,
 * a time provider, an event publisher and two dispatchers, and companion provider functions for
 * the component's bindings. The providers b and c build two preference stores that differ only in
 * the u_2 value given to P.b_2.a and in their log text. Each store logs a CorruptionException as a
 * warning, with t_2.e() in the message, and then continues with the value from Q.g_2.a().
 */
package com.google.firebase.sessions

import O2.K_2
import O2.L_2
import O2.M_2
import O2.N_2
import O2.l_2
import O2.t_2
import O2.u_2
import O2.z_2
import android.content.Context
import android.util.Log
import androidx.datastore.core.CorruptionException
import com.google.firebase.FirebaseApp

/** The Firebase Sessions Injector */
interface b_2 {

  fun a(): j_2

  fun b(): i_2

  fun c(): l_2

  fun d(): h_2

  fun e(): S2.i_2

  /**
   * The builder interface to [b_2].
   */
  interface a_2 {
    /**
     * Every setter returns the same builder so calls chain; build() is called last to produce the
     * component.
     */
    fun a(firebaseApp: FirebaseApp): a_2

    fun b(timeProvider: F2.b_2): a_2

    fun build(): b_2

    fun c(eventPublisher: G2.e_2): a_2

    fun d(blockingDispatcher: l4.j_2): a_2

    fun e(appContext: Context): a_2

    fun f(backgroundDispatcher: l4.j_2): a_2
  }

  /** Providers for the component's bindings. */
  interface b_3 {
    companion object {
      /**
       * Shared by the warnings of both stores so they can be filtered under one tag.
       */
      private const val TAG = "FirebaseSessions"

      fun a(firebaseApp: FirebaseApp): O2.b_2 = z_2.b(firebaseApp)

      /** Settings store; a corrupted file is replaced by empty preferences. */
      fun b(appContext: Context): M.h_2<Q.f_2> =
        Q.e_2.c(
          Q.e_2,
          N.b_2 { ex: CorruptionException ->
            Log.w(TAG, "CorruptionException in settings DataStore in ${t_2.e()}.", ex)
            Q.g_2.a()
          },
          null,
          null,
          { P.b_2.a(appContext, u_2.b()) },
          6,
          null
        )

      /** Sessions store; a corrupted file is replaced by empty preferences. */
      fun c(appContext: Context): M.h_2<Q.f_2> =
        Q.e_2.c(
          Q.e_2,
          N.b_2 { ex: CorruptionException ->
            Log.w(TAG, "CorruptionException in sessions DataStore in ${t_2.e()}.", ex)
            Q.g_2.a()
          },
          null,
          null,
          { P.b_2.a(appContext, u_2.a()) },
          6,
          null
        )

      fun d(): K_2 = L_2

      fun e(): M_2 = N_2
    }
  }
}
