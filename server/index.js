// Dratelio Parse backend: parse-server on express, LiveQuery on the same port.
const http = require('http');
const path = require('path');
const express = require('express');
// parse-server's file logs go to the git-ignored .logs/ (must be set before require)
process.env.PARSE_SERVER_LOGS_FOLDER ||= path.join(__dirname, '.logs');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const { createMailAdapter } = require('./mail-adapter');

const PORT = 1337;
const PG_PORT = 5433; // keep in sync with start.sh
const appId = 'dratelio';
const masterKey = 'dratelio-master-key';
const serverURL = `http://127.0.0.1:${PORT}/parse`;

const config = {
  appId,
  appName: 'Dratelio',
  clientKey: 'dratelio-client-key',
  masterKey,
  serverURL,
  publicServerURL: serverURL,
  databaseURI: `postgres://postgres@127.0.0.1:${PG_PORT}/dratelio`,
  cloud: path.join(__dirname, 'cloud/main.js'),
  allowClientClassCreation: true,
  enforcePrivateUsers: false,
  verifyUserEmails: true,
  preventLoginWithUnverifiedEmail: false,
  // Uploaded files (photos) are kept on this machine, in server/files/.
  filesAdapter: new FSFilesAdapter(),
  emailAdapter: createMailAdapter({ serverURL, appId, masterKey }),
  liveQuery: { classNames: ['Connection'] },
};

async function main() {
  const api = new ParseServer(config);
  await api.start();
  const app = express();
  app.use('/parse', api.app);
  const httpServer = http.createServer(app);
  httpServer.listen(PORT, () => console.log(`parse-server running on ${serverURL}`));
  await ParseServer.createLiveQueryServer(httpServer, { appId, masterKey, serverURL });
}

main().catch((e) => {
  console.error(e);
  process.exit(1);
});
