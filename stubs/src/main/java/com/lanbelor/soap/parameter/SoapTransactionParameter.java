/*
 * Stand-in for the maker's SOAP library (com.lanbelor.soap), which no registry serves: further
 * transaction settings of a message to send; the code passes none.
 */
package com.lanbelor.soap.parameter;

public class SoapTransactionParameter
{
}
