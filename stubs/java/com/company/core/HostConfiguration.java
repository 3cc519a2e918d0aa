// Stand-in for the host's own Spring configuration: its beans, the sibling modules and the host settings.
package com.company.core;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration
@ComponentScan({"com.company.core", "com.company.office365.outlook", "com.company.office365.onedrive"})
@PropertySource("classpath:host.properties")
public class HostConfiguration {
}
