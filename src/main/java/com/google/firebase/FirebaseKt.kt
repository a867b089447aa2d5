package com.google.firebase

/** Returns the default [FirebaseApp]. */
inline val Firebase.app
  get() = FirebaseApp.getInstance()
