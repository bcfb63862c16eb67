/*
 * Declares an empty class with no fields or methods.
 */
package com.lanbelor.xds.repository.handler.impl;

public class RepositoryFileServlet
{
}
