// Stand-in for the host's entry marker: names the entry type a plug-in entry serves.
package com.company.core.entry;

import com.nakivo.nbr.controller.remote.protocol.JavaProtocolExtender;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EntryService {

    JavaProtocolExtender.EntryType value();
}
