/*
 * Links a JARPreprocessor pass to an Analyzer. On prepare it creates a new Analyzer and registers
 * every class name in the scan, with its .class suffix stripped. Each parsed class then goes to
 * checkClass. getAnalyzer returns null until prepare has run.
 */
package com.lannonia.utils.javaclass;

import java.util.Vector;

public class JARScanner implements IJARPreprocessorCallback 
{

	private Analyzer mAnalyzer;
	
	@Override
	public void prepare(JARPreprocessor owner)
	{
		Vector<String> classFiles = owner.getClassFileEntries();
		mAnalyzer = new Analyzer();
		recordInternalMIDletClasses(classFiles, mAnalyzer);
	}
	
	@Override
	public void preprocessClass(JARPreprocessor owner, String classFile, ClassReader cls) 
	{
		mAnalyzer.checkClass(classFile, cls);
	}

	private void recordInternalMIDletClasses(Vector<String> classFiles, Analyzer analyzer) {
		int size = classFiles.size();
		for (int i = 0; i < size; i++) { 
			String name = classFiles.get(i);
			// Both entry builders keep only names ending in .class, so for example
			// com/foo/Bar.class becomes com/foo/Bar.
			name = name.substring(0, name.length() - ".class".length());
			analyzer.addInternalMIDletClass(name);
		}
	}
	
	public Analyzer getAnalyzer() { return mAnalyzer; }
}
