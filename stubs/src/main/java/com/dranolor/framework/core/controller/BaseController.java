/*
 * Stand-in for the maker's framework class of the same name, which is not served anywhere: a small
 * replacement holding only what smas uses. Here that is nothing beyond the base type.
 */
package com.dranolor.framework.core.controller;

public abstract class BaseController {
}
