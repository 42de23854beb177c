package com.valvatia.buildtools;

/**
 * Marks a UnitTest_ harness: a class whose main (or public test methods) runs its checks and
 * throws TestFailedException at the first one that fails.
 */
public interface ITestable
{
}
