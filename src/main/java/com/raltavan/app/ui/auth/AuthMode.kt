/*
 * Chooses whether the auth form signs in or creates an account.
 */
package com.raltavan.app.ui.auth

enum class AuthMode { SignIn, SignUp }
