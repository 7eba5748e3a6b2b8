// Stand-in for the Firebase entry point (com.google.firebase.ktx.Firebase), which no registry here
// serves.
package com.google.firebase.ktx

object Firebase
