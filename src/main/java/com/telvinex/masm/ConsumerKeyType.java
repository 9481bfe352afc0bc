/*
 * The ordinal selects which SNS code GunntamaJni returns: 0 for the secret and 1 for the key.
 */
package com.telvinex.masm;

enum ConsumerKeyType {
	CONSUMER_SERCRET, 
	CONSUMER_KEY,
}
