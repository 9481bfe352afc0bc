package com.telvinex.masm;

/**
 * The social service a login uses, with NONE when no login applies.
 */
enum LoginType {NONE,TWITTER,FACEBOOK}
