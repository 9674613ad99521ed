package co.gartelor.link.api
