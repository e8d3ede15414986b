/* Stand-in for the native libraries openconnect, stoken and androidbridge: built empty, so that
   System.loadLibrary finds them on java.library.path. */
