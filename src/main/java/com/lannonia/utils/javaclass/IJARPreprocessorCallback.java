/*
 * Hooks that a JARPreprocessor calls: prepare once per scan, then preprocessClass for each parsed
 * class.
 */
package com.lannonia.utils.javaclass;

public interface IJARPreprocessorCallback 
{
	void prepare(JARPreprocessor owner);
	void preprocessClass(JARPreprocessor owner, String classFile, ClassReader cls);

}
