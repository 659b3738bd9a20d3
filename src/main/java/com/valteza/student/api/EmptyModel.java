/*
 * Declares an empty class with no fields or methods.
 */
package com.valteza.student.api;

public class EmptyModel
{
}
