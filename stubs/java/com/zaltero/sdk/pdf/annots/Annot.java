// Stand-in for the OFD SDK's Annot: an annotation on a page. The code only names the type (the
// focused annotation of an extensions manager); no annotation is ever read here.
package com.zaltero.sdk.pdf.annots;

public class Annot {
}
