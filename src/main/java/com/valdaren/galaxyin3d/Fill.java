/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.valdaren.galaxyin3d;

class Fill {
    
}
