/*
 * Declares a class with no members, so instances carry no state.
 */
package com.welvinex.app.tzxmdb.utils.okhttp;

public class PostFormObjectBuilder {
}
