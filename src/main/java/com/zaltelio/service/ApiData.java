/*
 * Declares ApiData, a generic class with no members of its own.
 */
package com.zaltelio.service;

@SuppressWarnings("unused")
public class ApiData<T> {
}
