package com.zerog.ia.download.downloaders.macexecutils;

import java.lang.reflect.Constructor;

/**
 * MacJDirectChooser picks the style of native method invocation
 * available in the running MRJ and creates the matching class.
 */

public class MacJDirectChooser 
{
    //---------------------------------------------------------------------
    //                          FLAGS & CONSTANTS
    //---------------------------------------------------------------------
    
        public static final int NATIVE_INVOCATION_NONE = 0;
    
        public static final int NATIVE_INVOCATION_JNI = 1 << 0;

        public static final int NATIVE_INVOCATION_JRI = 1 << 1;
    
        public static final int NATIVE_INVOCATION_RNI = 1 << 2;

        public static final int NATIVE_INVOCATION_JD = 1 << 3;
    
        public static final int NATIVE_INVOCATION_JDi = 1 << 4;

        public static final int NATIVE_INVOCATION_NMI = 1 << 5;
    
        public static final int NATIVE_INVOCATION_EXEC = 1 << 6;

        public static final int NATIVE_INVOCATION_JDi2 = 1 << 7;
    
    //---------------------------------------------------------------------
    //                           MEMBER VARIABLES
    //---------------------------------------------------------------------
    
        private static int nativeMethodInvocationAPIs = NATIVE_INVOCATION_JNI;

        public static final String JDIRECT2_POSTFIX = "JDi2";
    
        public static final String JDIRECT1_POSTFIX = "JDi";
        
        
    //---------------------------------------------------------------------
    //                          MEMBER FUNCTIONS
    //---------------------------------------------------------------------
        
    /**
     * Creates an instance of the given class, with "JDi" or "JDi2"
     * appended to its name depending on which JDirect API is available.
     * The constructor is looked up by the exact runtime classes of the
     * given arguments.  Returns null if the class, the constructor or the
     * instance cannot be obtained.
     * 
     * @param interfaceClassName
     *          is the fully namespace qualified name of
     *          your class (as would be used when importing a class)
     *          
     * @param initargs
     *          are the parameters that will be handed to a valid
     *          constructor of the type object specified (i.e. 
     *          the class file specified from interfaceClassName)
     */
     
    public static Object makeInstance(String interfaceClassName, Object[] initargs)
    {
        String actualClassName = null;
        Class actualClass = null;
        Class[] constructorParameters = null;
        Constructor actualClassConstructor = null;

        Object classObject = null;

        actualClassName = "";

        // JDi2 is checked second, so when both flags are set the "JDi2" suffix wins.
        if ((nativeMethodInvocationAPIs & NATIVE_INVOCATION_JDi) > 0)
            actualClassName = JDIRECT1_POSTFIX;

        if ((nativeMethodInvocationAPIs & NATIVE_INVOCATION_JDi2) > 0)
            actualClassName = JDIRECT2_POSTFIX;
        
        try 
        { actualClass = 
            Class.forName(interfaceClassName + actualClassName); }
        catch (Exception e) { e.printStackTrace(); return classObject; }

        // A null element in initargs throws NullPointerException here, since it has no runtime
        // class.
        constructorParameters = new Class[initargs.length];

        for (int i = 0; i < initargs.length; i++)
            constructorParameters[i] = initargs[i].getClass();

        actualClassConstructor = null;

        try 
        { 
            actualClassConstructor = 
                actualClass.getConstructor(constructorParameters); 
        }
        catch (Exception e)
        {
            StringBuffer str = null;
            
            str = new StringBuffer("Looking for ");
            str.append(interfaceClassName);
            str.append(actualClassName);
            str.append("( ");
            
            for (int i = 0; i < constructorParameters.length; i++)
                str.append(constructorParameters[i].getName());
                
            str.append(" )");
            
            System.err.println(str);
            
            e.printStackTrace(); return classObject;
        }

        try {
            // A failing constructor is swallowed and null is returned.
            classObject = actualClassConstructor.newInstance(initargs);
        } catch (Exception e) { }

        return classObject;
	}
	
    //---------------------------------------------------------------------
    //                             INITIALIZATION
    //---------------------------------------------------------------------

    static 
    { determineNativeInvocationAPIs(); }


    private static void determineNativeInvocationAPIs()
    {
        // Reset the mode to JNI only
        nativeMethodInvocationAPIs 
            = (nativeMethodInvocationAPIs & NATIVE_INVOCATION_NONE)
            | NATIVE_INVOCATION_JNI;

        try
        {
            // JDirect 2 is available if its SharedLibrary class exists
            //
            if (Class.forName("com.apple.jdirect.SharedLibrary") != null)
                nativeMethodInvocationAPIs |= NATIVE_INVOCATION_JDi2;
        }
        catch (Exception e) { }

        try
        {
            // JDirect 1 is used if NativeObject exists, except on java.version=1.1.8
            //
            if (Class.forName("com.apple.NativeObject") != null
                && !System.getProperty("java.version").equals("1.1.8"))
            {
                nativeMethodInvocationAPIs |= NATIVE_INVOCATION_JDi;
            }
        }
        catch (Exception e) { }
    }
}
